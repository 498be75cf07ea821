/*
 * Plain data holder for one listing in the list screen. There, publishType and transactionType
 * choose the badge, isDelete controls the status marker and createTime is formatted as relative
 * time.
 */
package com.elritix.huanhuo.entity;

import java.util.ArrayList;

public class HuanhuoItem {

    public String id;
    public int isDelete;
    public ArrayList<String> productImgs;
    public String publishCity;
    public String categoryName;
    public String userName;
    public String userPortrait;
    public String productName;
    public int productNum;
    public String productPackage;
    public int publishType;
    public String publishExplain;
    public int transactionType;
    public double saleAmount;
    public long createTime;
}
