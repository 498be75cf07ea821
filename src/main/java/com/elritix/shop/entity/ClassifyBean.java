package com.elritix.shop.entity;

/**
 * 商品分类信息
 */
public class ClassifyBean {
    /**
     * Category entries arrive in ShopData.categoryList.
     */
    public String id;//分类ID
    public String ctyName;//分类名称
}
