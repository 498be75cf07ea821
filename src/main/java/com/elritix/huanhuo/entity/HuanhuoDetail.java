/*
 * Plain data holder for the full record of one listing, including images, contact details,
 * amounts, category names, and top-level comments with their count. Its fields are public and it
 * has no logic.
 */
package com.elritix.huanhuo.entity;

import java.util.ArrayList;

public class HuanhuoDetail {

    public int leaveCount;
    public ArrayList<HuanhuoLeave> publishSuperiorLeaveInfos;
    public int isDelete;
    public ArrayList<String> productImgs;
    public String productName;
    public String contactPhone;
    public String contactName;
    public String productPackage;
    public int productNum;
    public double saleAmount;
    public double productTotalPrice;
    public String ctyName;
    public String parentCtyName;
    public String productDesc;
    public String publishCityCode;
    public int transactionType;
    public int publishType;
    public String publishExplain;
    public String publishAddr;
    public String sysAppUserId;
    public int categoryId;
}
