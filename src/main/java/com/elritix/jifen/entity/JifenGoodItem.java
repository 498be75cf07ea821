/*
 * Holds one listed item's id, name, category, cover image, package, prices, limit and exchangeNum.
 */
package com.elritix.jifen.entity;

public class JifenGoodItem {
    public int exchangeNum;
    public String productCategoryId;
    public String productCoverImg;
    public String productId;
    public int productLimitNumber;
    public String productName;
    public String productPackage;
    public double productPrice;
    public int productSystemPrice;
}
