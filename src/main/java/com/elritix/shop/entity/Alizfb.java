package com.elritix.shop.entity;

/**
 * 支付宝支付信息
 */
public class Alizfb {
    /**
     * 订单号
     */
    public String orderNo;
    /**
     * 签名
     */
    public String backSign;
    /**
     * 开始支付时间戳
     */
    public String timeStart;
}
