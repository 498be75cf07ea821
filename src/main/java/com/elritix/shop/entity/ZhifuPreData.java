package com.elritix.shop.entity;

/**
 * 支付前的信息
 */
public class ZhifuPreData {
    /**
     * 公共：账户可用余额
     */
    public double accountMoney;
    /**
     * 公共：应付款
     */
    public double accountPrice;
    /**
     * 公共：订单超时时间戳
     */
    public long endTime;
    /**
     * 公共：订单类型
     */
    public int orderType;
    /**
     * 公共：系统时间
     */
    public long systemTime;
    /**
     * 公共：下单时间
     */
    public long createTime;
    /**
     * 公共：是否允许使用钱包
     */
    public int isAllowWallet;
    /**
     * 是否支持微信支付
     */
    public int wxPayType;
    /**
     * 是否支持支付宝支付
     */
    public int aliPayType;
}
