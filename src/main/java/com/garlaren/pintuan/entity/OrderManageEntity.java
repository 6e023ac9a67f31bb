/*
 * Serializable holder for one order's fields, all kept as strings: ids, shipping and payment
 * details, times, prices, address and contact, and status values. Because prices and times are
 * strings, callers must parse them before comparing or summing them.
 */
package com.garlaren.pintuan.entity;

import java.io.Serializable;

//订单管理的实体类
public class OrderManageEntity implements Serializable {
    public String orderId;
    public String orderNo;
    public String userId;
    public String userName;
    public String shippingId;
    public String shipping;
    public String shippingTime;//快递时间
    public String sendTime;
    public String payment;
    public String payTime;
    public String totalPrice;
    public String realPrice;
    public String addressId;
    public String area;
    public String address;
    public String contact;
    public String mobile;
    public String createTime;
    public String modifyTime;
    public String remark;
    public String payStatus;
    public String lastTime;
    public String endTime;
    public String picture;
    public String productId;
    public String returnFood;
    public String freightFree;
    public String food;
    public String invoice;
    public String type;
    public String chain;
}
