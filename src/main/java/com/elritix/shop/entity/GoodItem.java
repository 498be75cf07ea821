package com.elritix.shop.entity;

/**
 * 产品信息
 */
public class GoodItem {
    public String shopCartId;
    public String activityId;//活动ID
    public String productId;//产品ID
    public String productMidId;
    public int productNum;//产品数量
    /**
     * The special list shows this as the current price and strikes productPrice through when the
     * two differ.
     */
    public double productSystemPrice;//产品现价
    public double productPrice;//产品原价
    public String productName;//产品名字
    public String productPackage;//产品包装
    public String productCoverImg;//产品封面图
    public String productCategoryId;//产品分类ID

    public int productLimitNumber; //限购数量

    public int isTgProduct;//是否参加特价活动
}
