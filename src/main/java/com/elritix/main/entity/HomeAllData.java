/*
 * Plain holder grouping banner ads, store details and products; no logic.
 */
package com.elritix.main.entity;

import com.elritix.shop.entity.GoodItem;

import java.util.ArrayList;

public class HomeAllData {

    public ArrayList<HomeAd> bannerList;
    public StoreInfo storeInfo;
    public ArrayList<GoodItem> productInfos;

}
