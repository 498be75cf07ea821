package com.elritix.share.entity;

/**
 * 分享商品详情
 */
public class ShareGoodDetail {

    /**
     * productId 商品id
     * endTime 结束时间
     * systemTime 系统时间
     * backFee 返佣金额
     * minSendFee 最低邮费
     * storeName 店铺名称
     * productCoverImg 封面
     * productName 商品名字
     * productPackage 商品包装
     * productDetail 商品详情
     * productPrice 商品价格
     * productSharePrice 商品分享价格
     * productImgs 商品图片
     * sellNum 销量
     * deliveryType 邮费类型
     * storeImg 店铺图片
     * isCollect 是否收藏（0未 1已）
     * isValidity 分享是否已失效
     */

    public String productId;
    /**
     * The class holds only public fields with no logic. Any field missing from the source keeps
     * Java's default: 0 for the ints and longs, 0.0 for the doubles, and null for the Strings.
     */
    public long endTime;
    public long systemTime;
    public double backFee;
    public double sendGoodsFee;
    public double minSendFee;
    public String storeName;
    public String productCoverImg;
    public String productName;
    public String productPackage;
    public String productDetail;
    public double productPrice;
    public double productSharePrice;
    public String productImgs;
    public int sellNum;
    public String deliveryType;
    public String storeImg;
    public int isCollect;
    public int isValidity;
    public int canSellNum;
    public int surplusSellNum;
}
