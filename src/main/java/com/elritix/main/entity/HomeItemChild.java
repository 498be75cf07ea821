/*
 * Public-field data holder with no behavior, held in HomeItem's detail list.
 */
package com.elritix.main.entity;

public class HomeItemChild {

    public double backFee;
    public int canSellNum;
    public long endTime;
    public int limitNum;
    public int limitPersonNum;
    public String productCategoryId;
    public String productCoverImg;
    public String productId;
    public int productLimitNumber;
    public String productName;
    public String productPackage;  // 包装
    /**
     * Prices are held as double, so arithmetic on them carries binary floating-point rounding.
     */
    public double productPrice;
    public double productSystemPrice;
    public int surplusSellNum;
    public String activityDetailId;
}
