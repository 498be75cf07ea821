/*
 * Plain data holder for one product's detail view, with no behaviour and only public mutable
 * fields. It carries the product's price and divert price, shipping fee and minimum send fee,
 * images and description, store name and image, stock and sales counts, purchase limit, and a
 * system time alongside an end time.
 */
package com.elritix.daoliu.entity;

public class DaoliuGoodDetail {
    public String productId;
    public String productName;
    public double productPrice;
    public double productDivertPrice;
    public double sendGoodsFee;
    public String productImgs;
    public String productDetail;
    public int isCollect;
    public String storeImg;
    public String storeName;
    public double minSendFee;
    //套餐描叙
    public String productPackage;
    public int canSellNum;
    public int saleProductNum;
    public int isValidity;
    //限购量
    public int buyLimit;
    public String productCoverImg;
    //发货方式
    public String deliveryType;
    /**
     * 系統時間
     */
    public long systemTime;
    /**
     * 结束时间
     */
    public long endTime;
    /**
     * 是否限量
     */
    public int limitNum;
    /**
     * 已售數量
     */
    public int sellNum;
    /**
     * 剩余可售数量
     */
    public int surplusSellNum;
}
