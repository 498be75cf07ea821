/*
 * Holds one product line of an order: id, name, count, price, and a user's id, name and portrait.
 */
package com.elritix.diancan.entity;

public class MenuOrder {
	public String productId;
	public String productName;
	public int productNum;
	public double productPrice;
	public String userId;
	public String userName;
	public String userPortrait;
}
