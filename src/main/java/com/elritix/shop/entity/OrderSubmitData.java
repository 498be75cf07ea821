/*
 * Gathers the data for an order before it is submitted: store and receiver addresses, the product
 * list, the product a check result refers to, fees, coupon count and a tip text.
 */
package com.elritix.shop.entity;

import com.elritix.address.entity.AddressBean;

import java.util.ArrayList;

/**
 * 订单信息
 */
public class OrderSubmitData
{
    public ShopAddress storeInfo;//商家地址
    public AddressBean receiverInfo;//收货人地址

    public ArrayList<GoodItem> productInfoList;//商品列表
    public GoodItem passCheckProductInfoDTO;//检查结果对应的商品

    public double sendGoodsFee;//配送费
    public double minStartSendFee;//最小起送费
    public double minSendFee;
    public int couponNum;//优惠券数量

    public String tip;
}
