/*
 * Plain holder pairing a product id with a count of that product.
 */
package com.elritix.diancan.entity;

public class JsonMenu {
	public String productId;
	public int productNum;
}
