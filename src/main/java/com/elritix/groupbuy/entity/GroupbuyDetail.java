/*
 * Holds the detail data for a group-buy product as public fields with no behavior, including
 * prices, packaging, stock status and a list of open groups to join.
 */
package com.elritix.groupbuy.entity;

import java.util.ArrayList;

/**
 * 拼团详情产品信息
 */

public class GroupbuyDetail {
    /** 商品名称 */
    public String productName;
    /** 商品原价 */
    public double productPrice;
    /** 商品拼团价 */
    public double buyPrice;
    /** 商品封面图片 */
    public String productCoverImg;
    /** 产品产地 */
    public String productPlaceOrigin;
    /** 包装规格 */
    public String productPackage;
    /** 商品毛重 */
    public String productWeight;
    /** 商品净重 */
    public String productNetWt;
    /** 商品品牌标识 */
    public String productBrandId;
    /** 商品分类标识 */
    public String productCategoryId;
    /** 商品详情 */
    public String productDetail;
    /** 商品图片 */
    public String productImgs;
    /** 系统当前时间 */
    public long systemTime;

    /** 商品状态 */
    public int isValidity;
    /** 配送方式 */
    public String deliveryType;
    /** 标记商品是否是热卖 */
    public int isHot;

    public String productId;
    /**
     * A second price field kept next to buyPrice and productPrice.
     */
    public double productSystemPrice;
    /** 商品已售数量 */
    public int saledNumber;

    /**
     * The open groups shown for quick joining, each with its own id, required head count and end
     * time.
     */
    public ArrayList<QuickGroup> tgBuyings;
}
