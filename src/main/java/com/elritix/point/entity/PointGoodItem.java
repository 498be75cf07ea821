package com.elritix.point.entity;

/**
 * Plain data holder with no logic. Unset fields stay null or zero.
 */
public class PointGoodItem {
    public String merId;//商户ID
    public String productId;//商品ID
    public String productImg;//商品封面
    public int productIntegralPrice;//商品分数
    public String productName;//商品名称
    public String productPackage;//商品规格
    public double productPrice;//商品金额
    public int limitNum;//每单限购
    public int limitPersonNum;//个人限购
    public String storeId;//门店ID
}
