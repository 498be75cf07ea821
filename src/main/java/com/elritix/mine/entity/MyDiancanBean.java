/*
 * Public-field data holder with no behavior; productInfos reuses the MenuOrder type, totalFee and
 * payableFee are separate doubles, and createTime is a long.
 */
package com.elritix.mine.entity;

import com.elritix.diancan.entity.MenuOrder;

import java.util.ArrayList;

public class MyDiancanBean {
    public String orderNo;
    public String storeId;
    public String storeName;
    public String desktopNo;
    public String storeImage;
    public double totalFee;
    public double payableFee;
    public int productTotalNum;
    public ArrayList<MenuOrder> productInfos;
    public long createTime;
    public int dinnerState;
}
