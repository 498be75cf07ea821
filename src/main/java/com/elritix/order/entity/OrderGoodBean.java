/*
 * One product line of an order: product identity, quantity as text, name and package, current and
 * original prices, review level and refund text.
 */
package com.elritix.order.entity;

public class OrderGoodBean {
    public String productCoverImg;
    public int productId;
    public String productNum;
    public int saleType;
    public String productName;
    public String productPackage;
    public double productPrice;
    public int cmtLevel;  //评论状态
    public double productOriginPrice;
    public String productRefundTypeStr;

}
