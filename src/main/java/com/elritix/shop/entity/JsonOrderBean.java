/*
 * Pairs a product id with a quantity and a price, all set through the constructor and left public.
 */
package com.elritix.shop.entity;

/**
 * json订单数据
 */
public class JsonOrderBean {
    public String productId;
    public int productNum;
    public double price;

    public JsonOrderBean(String productId, int productNum, double price) {
        this.productId = productId;
        this.productNum = productNum;
        this.price = price;
    }
}
