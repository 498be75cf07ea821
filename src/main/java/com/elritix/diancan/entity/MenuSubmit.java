/*
 * Holds a submit reply: a code, a message, an order number and a list of MenuShixiao entries.
 */
package com.elritix.diancan.entity;

import java.util.ArrayList;

public class MenuSubmit {
	public int code;
	public ArrayList<MenuShixiao> dinnerInvalidProducts;
	public String msg;
	public String orderNo;
}
