/*
 * Plain data holder for one diverted product on the home page; every field is public and mutable,
 * with no accessors or checks.
 */
package com.elritix.home.entity;

/**
 * 首页导流产品
 */

public class DaoliuBean{
    public double productDivertPrice;
    public String productImg;
    public String productId;
    public String storeId;
    public String merId;
    public long endTime;
    public String productName;
    public int canSellNum;
    public int limitNum;
    public double productPrice;
    public String productPackage;
    public int surplusSellNum;//剩余件数
}
