/*
 * Pairs a product id with its category id; MenuSubmit lists these under dinnerInvalidProducts.
 */
package com.elritix.diancan.entity;

public class MenuShixiao {
	public String productCategoryId;
	public String productId;
}
