/*
 * Holds the home-page start-up reply: status, token, guide adverts and one system advert.
 */
package com.elritix.home.entity;

import java.util.ArrayList;

/**
 * 首页初始化
 */

public class HomeInit {
    public int status;
    public String token;

    public ArrayList<HomeInitAd> guideAds;

    public HomeInitAd sysAd;

    public int unreadMsgCount;
}
