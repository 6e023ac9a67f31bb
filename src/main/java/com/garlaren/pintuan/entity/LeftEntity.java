/*
 * Pairs a sort name with an isChecked flag that is false by default.
 */
package com.garlaren.pintuan.entity;

//对左边的布局实体类
public class LeftEntity {
    public String sortName;
    public boolean isChecked;
}
