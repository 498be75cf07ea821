/*
 * Carries one shop response: categories, products, and the discount activity's end time, type and
 * product list, plus the cart count.
 */
package com.elritix.shop.entity;

import java.util.ArrayList;

public class ShopData {
    public ArrayList<ClassifyBean> categoryList;//分类信息
    public ArrayList<GoodItem> productList;//产品列表

    public long activityEndTime;

    public ArrayList<GoodItem> activityProductList;//特价产品

    public String activityType;//特价活动类型
    public int shopCartNum;//购物车商品数量
}
