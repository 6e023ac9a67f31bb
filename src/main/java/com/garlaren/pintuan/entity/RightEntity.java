/*
 * Holds an int image, a sort name and a good name.
 */
package com.garlaren.pintuan.entity;

//右边的布局实体类
public class RightEntity {
    public int image;
    public String sortName;
    public String goodName;
}
