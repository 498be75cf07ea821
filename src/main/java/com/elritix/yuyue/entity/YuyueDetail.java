/*
 * Public-field holder for product details: ids, name, descriptive texts, cover and image strings,
 * package, weight and origin, integer flags, and regular, system and minimum VIP prices.
 */
package com.elritix.yuyue.entity;

public class YuyueDetail {

    public int isValidity;

    public String productId;

    public String productName;

    public String productDetail;

    public String productPackage;

    public String productWeight;

    public String productPlaceOrigin;

    public int priceType;

    public String productBrandId;

    public int isHot;

    public String productNetWt;

    public String productCoverImg;

    public String productImgs;

    public double productPrice;

    public double productSystemPrice;

    public double minVipPrice;

    public String productCategoryId;
}
