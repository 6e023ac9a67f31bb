/*
 * Holds one record's fields as strings, number and type included, so nothing is parsed here.
 */
package com.garlaren.pintuan.entity;

//我的积分
public class MineScoreEntity {
    public String createTime;
    public String recordId;
    public String number;
    public String recordName;
    public String type;
    public String userId;
}
