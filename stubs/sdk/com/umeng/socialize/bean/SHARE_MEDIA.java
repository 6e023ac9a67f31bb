/*
 * Stand-in for the UMeng share SDK's SHARE_MEDIA (com.umeng.socialize.bean), which no public Maven
 * registry serves. Only the platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QZONE, WEIXIN_CIRCLE, QQ, WEIXIN
}
