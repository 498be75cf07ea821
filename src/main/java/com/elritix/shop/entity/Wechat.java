/*
 * Holds the WeChat payment fields for one order as plain strings, including the payment start
 * timestamp.
 */
package com.elritix.shop.entity;

/**
 * 微信支付信息
 */
public class Wechat {

    public String orderNo;//订单号
    public String backPrepayId;
    public String backNonceStr;
    public String backTradeType;
    public String backSign; //签名
    public String timeStart;//开始支付时间戳
}
