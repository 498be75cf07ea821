/*
 * Plain public-field holder of a type name, image string and double price.
 */
package com.elritix.tixian.entity;

public class WalletType {

    public String typeName;
    public String img;
    public double price;

}
