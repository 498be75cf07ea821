/*
 * Public-field data holder with no behavior; faceValue and limitValue are doubles, and
 * storeInfoList reuses the shop module's ShopAddress type.
 */
package com.elritix.mine.entity;

import com.elritix.shop.entity.ShopAddress;

import java.util.ArrayList;

public class CouponDetail {
    public String couponId;
    public int couponType;
    public String couponName;
    public String couponTip;
    public int applicableType;
    public String couponUseRange;
    public double faceValue;
    public double limitValue;
    public String node;
    public int useStatus;
    public int storeNum;
    /**
     * storeNum is a separate int field, so nothing here ties it to the size of this list.
     */
    public ArrayList<ShopAddress> storeInfoList;
}
