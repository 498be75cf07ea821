/*
 * Holds a total price, a vip price, a user name and portrait, and a list of MenuOrder items.
 */
package com.elritix.diancan.entity;

import java.util.ArrayList;

public class MenuComfirm {
	public double totalPrice;
	public double vipPrice;
	public String userName;
	public String userPortrait;
	public ArrayList<MenuOrder> dinnerOrderProducts;
}
