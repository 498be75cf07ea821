/*
 * One revenue notice entry; HomeData keeps a list of these.
 */
package com.elritix.home.entity;

public class HomeShouyiList {

    public int noticeInfoType;
    public String information;
    public long createTime;
    public String userPortrait;
}
