/*
 * Holds a user's profile fields as strings, balance included, so amounts need parsing before
 * arithmetic.
 */
package com.garlaren.pintuan.entity;

public class UserEntity {
    public String userId;
    public String userName;
    public String createTime;
    public String mobile;
    public String sex;
    public String birthday;
    public String nickName;
    public String logo;
    public String balance;//账户余额
}
