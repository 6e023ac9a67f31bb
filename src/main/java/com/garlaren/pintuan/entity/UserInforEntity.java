/*
 * Serializable holder of a user's full profile as strings: identity and password fields, personal
 * details, village fields, and account values such as balance, commission, foodCoupon and
 * withdraw. Numeric values stay strings, so callers must parse them before comparing them.
 */
package com.garlaren.pintuan.entity;

import java.io.Serializable;

//获取用户个人信息实体类
public class UserInforEntity implements Serializable {
    public String userId;
    public String userName;
    public String password;
    public String createTime;
    public String mobile;
    public String sex;
    public String birthday;
    public String villageId;
    public String disable;
    public String logo;
    public String recordCode;
    public String recordUser;
    public String nickName;
    public String balance;//你的余额
    public String trueName;
    public String age;
    public String area;
    public String category;
    public String userLevel;
    public String commission;
    public String foodCoupon;
    public String withdraw;
    public String helpNum;
    public String saleTotal;
    public String passwordIM;
    public String helpLevel;
    public String villageBoss;
    public String orderNum;
    public String villageName;
}
