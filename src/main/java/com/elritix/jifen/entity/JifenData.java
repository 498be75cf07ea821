/*
 * Holds a tip string, a list of JifenGoodItem, a receiver AddressBean and a store ShopAddress.
 */
package com.elritix.jifen.entity;

import com.elritix.address.entity.AddressBean;
import com.elritix.shop.entity.ShopAddress;

import java.util.ArrayList;

public class JifenData {
    public String tip;
    public ArrayList<JifenGoodItem> activityProductList;
    public AddressBean receiverInfo;
    public ShopAddress storeInfo;
}
