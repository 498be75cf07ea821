/*
 * Public-field data holder for one registered product and its remaining count.
 */
package com.elritix.jicun.entity;

public class JicunBean {
    public String registerId;
    public String productId;
    public int surplusNumber;
    public String productCoverImg;
    public String productName;
}
