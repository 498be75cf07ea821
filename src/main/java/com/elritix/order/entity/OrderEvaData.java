/*
 * Holds an order number, a store image string and that order's product list.
 */
package com.elritix.order.entity;

import java.util.ArrayList;

public class OrderEvaData {
    public String orderNo;  //需评价商品的订单编号
    public String storeImg;
    public ArrayList<OrderGoodBean> productInfoList;
}
