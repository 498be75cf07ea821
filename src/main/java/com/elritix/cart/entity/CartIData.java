/*
 * One store's group in the cart: the store's name and icon, plus separate lists of valid and
 * invalid items.
 */
package com.elritix.cart.entity;

import java.util.ArrayList;

/**
 * 购物车数据
 */
public class CartIData {
    public String storeName;    //店铺名称
    public String storeImg;     //店铺图标
    public ArrayList<CartItem> validProductList;    //有效商品
    public ArrayList<CartItem> invalidProductList;  //无效商品
}
