/*
 * Gathers everything the home page shows into one object: tool entries, revenue notices, diverted,
 * integral and shared products, merchants, stores and adverts.
 */
package com.elritix.home.entity;

import com.elritix.database.StoreBean;
import com.elritix.main.entity.NavigationBean;
import com.elritix.point.entity.PointGoodItem;

import java.util.ArrayList;

/**
 * 首页数据
 */

public class HomeData {
    //工具
    public ArrayList<NavigationBean> desktopList;
    //收益
    public ArrayList<HomeShouyiList> revenueInfos;
    //导流产品
    public ArrayList<DaoliuBean> divertProductInfos;
    /**
     * This heading and subtitle pair labels the diverted section; the integral and share sections
     * repeat the same pattern.
     */
    public String divertName;
    public String divertSubtitle;
    //积分产品
    public ArrayList<PointGoodItem> integralProductInfos;
    public String integralName;
    public String integralSubtitle;
//    分享模块
    public ArrayList<ShareBean> shareProductInfos;
    public String shareName;
    public String shareSubtitle;
//    近期代理商家
    public ArrayList<StoreBean> recentMerchantInfos;
//    附近门店
    public ArrayList<StoreNearbyBean> nearbyStoreInfos;
//    代理商家
    public ArrayList<StoreBean> merchantInfos;
//    门店特色
    public ArrayList<StoreNearbyBean> storeInfos;
//    首页广告
    public ArrayList<HomeInitAd> sysAds;

    /**
     * HomeInit has a field with this name too, and nothing here keeps the two in step.
     */
    public int unreadMsgCount;

}
