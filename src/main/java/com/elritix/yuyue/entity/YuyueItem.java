/*
 * Holds a product list entry: id, name, cover image, intro, package and two prices.
 */
package com.elritix.yuyue.entity;

public class YuyueItem {

    public String productId;
    public String productName;
    public String productCoverImg;
    public String intro;
    public String productPackage;
    public double productPrice;
    public double productSystemPrice;

}
