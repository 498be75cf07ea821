package com.elritix.shop.entity;

/**
 * 微信支付状态信息
 */
public class WxPayStatus
{
    /**
     * flag is an int code; msg is the text shown with it.
     */
    public int flag;//支付状态
    public String msg;//提示信息
}
