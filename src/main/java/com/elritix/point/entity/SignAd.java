package com.elritix.point.entity;

/**
 * 签到后广告弹窗评分数据
 */
public class SignAd {
    /**
     * Plain data holder with no logic. Unset fields stay null or zero.
     */
    public String signImg; // 图片
    public String ruleExplain; // 规则说明
    public int signIntegralNum; //签到赠送积分数
    public String signName;
    public String word; // 说明
}
