/*
 * One cart line item: product details, both prices, quantity and purchase limit, a selection flag
 * stored as an int, and the ids that link it to its product, activity and cart entry.
 */
package com.elritix.cart.entity;

public class CartItem {
    public String productName;
    public String productCoverImg;
    public double productPrice; //商品价格
    public double productSystemPrice;   //商品系统价格
    public int isCheck; //是否选中

    public int productNumber; //数量

    public int productLimitNumber; //限购数量

    public String productPackage;

    public String productId; //商品id

    public String activityId; //活动id

    public String shopCartId; 
}
