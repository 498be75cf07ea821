/*
 * Holds an order's MenuOrderMsg header and its MenuOrder lines, together with discount, coupon
 * count, pay flag, order time and two prices.
 */
package com.elritix.diancan.entity;

import java.util.ArrayList;

public class MenuOrderDetail {
	public MenuOrderMsg dinnerOrderDesktop;
	public ArrayList<MenuOrder> dinnerOrderProducts;

	public double discountFee;
	public int couponNum;
	public int isPay;
	public long orderTime;// 下单时间
	public double totalPrice;
	public double vipPrice;
}
