package com.garlaren.pintuan.entity;

//海淘的对象
public class HaiTaoEntity {
}
