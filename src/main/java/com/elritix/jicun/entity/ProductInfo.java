/*
 * Public-field data holder with the same five fields as JicunBean.
 */
package com.elritix.jicun.entity;

public class ProductInfo {
    public String registerId;
    public String productId;
    public int surplusNumber;
    public String productCoverImg;
    public String productName;
}
