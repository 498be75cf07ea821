/*
 * Public-field data holder with no behavior; both prices are doubles, totalNum is an int and
 * createTime a long.
 */
package com.elritix.mine.entity;

public class CollectItem {
    public String productId;
    public String productCoverImg;
    public String productName;
    public int productType;
    public double productPrice;
    public double productSystemPrice;
    public int totalNum;
    public long createTime;
    public int invitationStatus;
}
