/*
 * Serializable product record whose fields are all strings except rollPics; GdUpFragment receives
 * it under the key "entity" and reads the name, intro, prices, unit, sales count and group size
 * from it.
 */
package com.garlaren.pintuan.entity;

import java.io.Serializable;
import java.util.List;

public class ProductEntity implements Serializable {
    public String productId;
    public String productName;
    public String groupPrice;
    public String specialPrice;
    public String buyCount;
    public String unit;
    public String logo;
    public String intro;
    public String endTime;
    public String catId;
    public String rollPic;
    public String detailPic;
    public String istop;
    public String nums;
    public String groupCut;
    public String deduction;
    public String commission;
    public String returnFood;

    /**
     * The carousel copies this list, so it must be non-null there; rollPic above is a separate
     * single string.
     */
    public List<String> rollPics;//轮播图
    public String logosmall;//规格小图
    public String price;
    public String parameter;//规格
    public String groupNum;
}
