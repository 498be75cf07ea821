/*
 * Plain data holder for one product in the home page share section; HomeData keeps these in its
 * shareProductInfos list.
 */
package com.elritix.home.entity;

/**
 * 首页分享列表
 */

public class ShareBean {
    public String productId;
    public String storeId;
    public String merId;
    public String productName;
    public String productImg;
    public int canSellNum;
    public double productPrice;
    public double backFee;
    public String productPackage;
    public int surplusSellNum;
    public long endTime;
    public double productSharePrice;
}
