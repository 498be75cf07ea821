package com.elritix.shop.entity;

/**
 * H5支付
 */
public class H5PayInfo {
    /**
     * 订单号
     */
    public String orderNo;
    /**
     * h5URL地址
     */
    public String h5Url;
    /**
     * H5支付跳转地址
     */
    public String h5PaySkipUrl;
}
