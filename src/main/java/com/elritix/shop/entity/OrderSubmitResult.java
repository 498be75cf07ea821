/*
 * Holds an order-submit reply: the order number, the cart count, and a result code with its
 * message.
 */
package com.elritix.shop.entity;

/**
 * 提交订单返回信息
 */
public class OrderSubmitResult {
    public String orderNo;
    public int shopCartNum;
    public int code;
    public String msg;
}
