/*
 * Holds the data for sharing a group buy, covering the product, the group, the sharer and the
 * required group size, as public fields with no behavior.
 */
package com.elritix.groupbuy.entity;

/**
 * 拼团分享信息
 */
public class GroupbuyShare {
    public String merId;
    /** 分享者ID */
    public String shareUserId;
    /** 拼团ID */
    public String tgId;
    /** 商品ID */
    public String productId;
    /** 商品名称 */
    public String productName;
    /**  商品封面图片 */
    public String productCoverImg;
    /** 商品所属门店ID */
    public String storeId;
    /** 商品包装 */
    public String productPackage;
    /** 拼团价格 */
    public double productSystemPrice;
    /** 商品原价格 */
    public double productPrice;
    public int type;
    /** 拼团需求开团人数 */
    public int tgNumber;

    public String userName;
    public String userPortrait;
}
