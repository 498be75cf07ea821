package com.elritix.groupbuy.entity;

/**
 * 拼团产品信息
 */
public class GroupbuyResult {
    /** 商品ID */
    public String productId;
    /** 门店ID */
    public String storeId;
    /** 拼团订单ID */
    public String tgOrderNo;
    /** 拼团活动ID */
    public String tgActivityId;
    /** 拼团信息ID */
    public String tgId;
    /** 商品包装 */
    public String productPackage;
    /** 拼团价格 */
    public double productSystemPrice;
    /** 商品价格 */
    public double productPrice;
    /** 商品封面图片 */
    public String productCoverImg;
    /** 商品名称 */
    public String productName;

    /** 商品已参与拼团人数 */
    public int tgPartakeNumber;
    /** 商品拼团需求人数 */
    public int tgNumber;
    /**
     * Taken as sent. Nothing here derives it from tgNumber and tgPartakeNumber.
     */
    public int needNumber;
    /** 拼团结束时间 */
    public long endTime;
    /** 当前系统时间 */
    public long systemTime;
    /** 拼团订单状态 */
    public int tgOrderStatus;
    /** 拼团参与状态 */
    public int isPartake;
}
