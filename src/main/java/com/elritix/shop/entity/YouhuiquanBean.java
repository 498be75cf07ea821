package com.elritix.shop.entity;

/**
 * 优惠券
 */
public class YouhuiquanBean {
    /**
     * endTime and startTime are long timestamps; status, couponType and applicableType are int
     * codes.
     */
    public long endTime;
    public int status;
    public String couponName;//优惠券名字
    public long startTime;
    /**
     * 优惠券面值
     */
    public double faceValue;
    /**
     * 优惠券类型
     */
    public int couponType;
    /**
     * 优惠券ID
     */
    public String couponId;

    public double limitValue;//最低优惠值

    public String couponTip;//优惠券使用说明

    public int applicableType;//适用类型
    public int storeNum;//对应商铺数量

    public String couponDetailId;//优惠券详情ID
    public int remainderNum;//剩余数量
}
