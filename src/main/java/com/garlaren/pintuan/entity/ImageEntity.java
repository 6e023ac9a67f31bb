/*
 * Holds a url string and a name as public fields, nothing more.
 */
package com.garlaren.pintuan.entity;

public class ImageEntity {

    public  String url ;
    public String name;
    }
