/*
 * Holds one product's details as public fields: identity, category and brand, packaging and
 * origin, original and activity prices, delivery fees, sales figures, purchase limit and cart
 * count. The yes/no values such as isCollect, isHaveCoupon and isValidity are stored as ints, not
 * booleans.
 */
package com.elritix.shop.entity;

/**
 * 产品详情
 */
public class GoodDetail {
    /**
     * 产品ID
     */
    public String productId;
    /**
     * 产品名称
     */
    public String productName;
    /**
     * 产品分类
     */
    public String productCategoryId;
    /**
     * 产品品牌ID
     */
    public String productBrandId;
    /**
     * 产品单位
     */
    public String productPackage;
    /**
     * 产品净含量
     */
    public String productNetWt;
    /**
     * 产地
     */
    public String productPlaceOrigin;
    /**
     * 产品原价
     */
    public double productPrice;
    /**
     * 产品图片
     */
    public String productImgs;
    /**
     * 产品封面图
     */
    public String productCoverImg;
    /**
     * 产品是否收藏
     */
    public int isCollect;
    /**
     * 产品是否有优惠
     */
    public int isHaveCoupon;
    /**
     * 销售数量
     */
    public int saledNumber;
    /**
     * 活动ID
     */
    public String activityId;
    /**
     * 活动价
     */
    public double productSystemPrice;
    /**
     * 价格类型
     */
    public int priceType;
    /**
     * 配送费
     */
    public double sendGoodsFee;
    /**
     * 首公里费
     */
    public double minSendFee;
    public String productDetail;//产品详情
    public int saleProductNum;//产品销量
    public String deliveryType;//送货方式
    public double minVipPrice;
    public int isValidity;//是否有效
    public int productLimitNumber;//限购数量

    public int shopCartNum;//购物车数量
    public String productWeight;//产品重量
}
