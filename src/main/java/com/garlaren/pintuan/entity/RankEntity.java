/*
 * Groups a category's name and id with its list of products.
 */
package com.garlaren.pintuan.entity;

import java.util.List;

//排行榜实体类
public class RankEntity {
    public String catName;
    public String catId;
    public List<ProductEntity> product2s;
}
