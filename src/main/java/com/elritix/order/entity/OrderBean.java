/*
 * Plain data holder for one order's summary: ids, type and status codes, shipping info, creation
 * time, merchant phone, total fee, product count and cover images.
 */
package com.elritix.order.entity;

public class OrderBean {
    public String orderId;
    public String orderNo;
    public int orderType;
    public int orderConductStatus;
    public int expressType;
    public String expressNo;
    public long createTime;
    public String merPhone;
    public double totalFee;
    public int productCount;
    public String productCoverImgs;
}
