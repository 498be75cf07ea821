/*
 * Holds the fuller field set for one product: flags, sales count, brand and category ids, cover
 * and other images, detail text, origin, net weight, weight, package and two prices.
 */
package com.elritix.diancan.entity;

public class MenuDetail {
	public int isHot;
	public int isValidity;
	public int priceType;
	public int saledNumber;
	public String productBrandId;
	public String productCategoryId;
	public String productCoverImg;
	public String productDetail;
	public String productId;
	public String productImgs;
	public String productName;
	public String productNetWt;
	public String productPackage;
	public String productPlaceOrigin;
	public double productPrice;
	public double productSystemPrice;
	public String productWeight;
}
