package com.elritix.shop.entity;

/**
 * 支付信息
 */
public class ZhifuData {

    public String orderNo;//订单号
    /**
     * Each DTO is a reference and may be null, so check it before use.
     */
    public Alizfb zfbPayInfoDTO;//支付宝信息
    public Wechat weChatPayInfoDTO;//微信信息
    public H5PayInfo h5PayInfoDTO;//h5支付信息
}
