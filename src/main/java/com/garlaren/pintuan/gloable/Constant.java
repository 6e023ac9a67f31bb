/*
 * Static values shared between screens; an empty user field means no user.
 */
package com.garlaren.pintuan.gloable;

/**
 * 全局数据：屏幕宽度（LoginActivity 设置）和登录用户（登录成功时设置，退出登录时清空）。
 */
public class Constant {

    public static int SCREEN_WIDTH;

    /** 当前登录用户的 id，未登录时为空串 */
    public static String USER_ID = "";
    public static String USER_IMAGE = "";
    public static String USER_NICK_NAME = "";
}
