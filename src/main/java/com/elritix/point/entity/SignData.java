package com.elritix.point.entity;

import java.util.ArrayList;

/**
 * Plain data holder. The three lists stay null, not empty, when unset, and isSigned and isShow are
 * int flags.
 */
public class SignData {
    public int cumulativeIntegral;//累计积分
    public ArrayList<PointGoodItem> integralProductInfos;//商品列表
    public int isSigned;//是否已签到
    public int isShow;//是否在签到时间
    public String phoneNum;
    public int rank;//排名
    public String ruleExplain;//规则
    public ArrayList<SignActive> signActivityListInfos;//活动列表
    public int signDay;//签到天数
    public String updateRate;//昨日快报
    public int useIntegral;//已使用积分
    public ArrayList<SignDate> weekSignInfos;//每日签到简述
    public String integralName;//签到名称
    public String integralSubtitle;//签到名称副标题
}
