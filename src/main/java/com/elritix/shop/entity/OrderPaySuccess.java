package com.elritix.shop.entity;

/**
 * 订单支付成功信息
 */
public class OrderPaySuccess {
    /**
     * 订单号
     */
    public String orderNo;
    /**
     * 支付方式
     */
    public String payType;
    /**
     * 总费用
     */
    public double totalFee;
    /**
     * 钱包支付金额
     */
    public double walletFee;
    /**
     * 创建时间
     */
    public long createTime;
}
