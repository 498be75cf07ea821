/*
 * Public-field holder for one home payload: store details plus lists of banners, activities,
 * products, DaoliuBean items and navigation entries.
 */
package com.elritix.main.entity;

import com.elritix.home.entity.DaoliuBean;
import com.elritix.shop.entity.GoodItem;

import java.util.ArrayList;

public class UserHomeData {

    public StoreInfo storeInfo;
    public ArrayList<HomeAd> bannerList;
    public ArrayList<HomeItem> activityList;
    public ArrayList<GoodItem> productAll;
    public ArrayList<DaoliuBean> divertProductInfos;
    public ArrayList<NavigationBean> desktopList;


}
