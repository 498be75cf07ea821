package com.elritix.groupbuy.entity;

/**
 * 拼团快速参与
 */

public class QuickGroup {
    /** 头像图片 */
    public String userPortrait;
    /** 用户名 */
    public String userName;
    /** 拼团需求人数 */
    public int needNumber;
    /** 拼团ID */
    public String tgId;
    /** 拼团结束时间 */
    public long endTime;

}
