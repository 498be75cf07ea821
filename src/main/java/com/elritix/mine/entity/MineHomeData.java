/*
 * Public-field data holder with no behavior; recentOrders holds MineRecent entries and sysDesktops
 * MineNav entries, beside int flags and a long expireTime.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class MineHomeData {
    public ArrayList<MineRecent> recentOrders;
    public String gradeName;
    public String gradeImg;
    public long expireTime;
    public int isHighest;
    public int isAllowOpenShop;

    public String sysCustomerPhone;
    public ArrayList<MineNav> sysDesktops;
    public int authenticationStatus;
}
