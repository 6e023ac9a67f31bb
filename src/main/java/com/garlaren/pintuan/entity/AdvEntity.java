/*
 * Plain holder for an image id, a position and a url, all strings.
 */
package com.garlaren.pintuan.entity;

//首页广告的实体对象
public class AdvEntity {
    public String imageId;
    public String position;
    public String url;
}
