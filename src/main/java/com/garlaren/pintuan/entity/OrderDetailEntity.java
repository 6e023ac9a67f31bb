/*
 * Holds one order line's values as strings, prices and counts included, so any arithmetic must
 * parse them first; ischeck is a separate flag that is false by default.
 */
package com.garlaren.pintuan.entity;

//订单明细的实体类
public class OrderDetailEntity {
    public String productName;
    public String unit;
    public String price;
    public String nums;
    public String orderId;
    public String productId;
    public String format;
    public String itemId;
    public String content;
    public String cartId;
    public String userId;
    public String type;
    public String logo;
    public String villageMobile;
    public String sorce;
    public String brand;
    public String picture;

    public boolean ischeck;
}
