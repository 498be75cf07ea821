package com.elritix.shop.entity;

/**
 * 商店信息
 */
public class ShopAddress {
    /**
     * 商店名字
     */
    public String storeName;
    /**
     * 商店地址
     */
    public String storeAddr;
    /**
     * 商店电话
     */
    public String storePhone;
}
