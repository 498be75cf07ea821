package com.elritix.point.entity;

/**
 * Plain data holder with no logic. isSign and signType are ints, not booleans or enums.
 */
public class SignActive {
    public String id;
    public int isSign; // 是否已签到
    public String signExplain; // 活动说明
    public String signImg; //截图
    public String videoAddress; //视频地址
    public int signType; //活动类型
    public int browseNum;//浏览次数
}
