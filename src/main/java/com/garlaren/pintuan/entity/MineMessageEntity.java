/*
 * Holds one notice's id, title, content and creation time, all as strings.
 */
package com.garlaren.pintuan.entity;

public class MineMessageEntity {
    public String sysNoticeId;
    public String title;
    public String content;
    public String createTime;
}
