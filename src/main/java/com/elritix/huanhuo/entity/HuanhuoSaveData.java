/*
 * Plain data holder for a listing being composed: uploaded images, product and contact fields,
 * amounts kept as strings, location, and the chosen category, exchange and publish types.
 */
package com.elritix.huanhuo.entity;

import com.elritix.common.entity.ImgBean;

import java.util.ArrayList;

public class HuanhuoSaveData {

    public ArrayList<ImgBean> uploadUrls;
    public String productName;
    public String productPackage;
    public int number;
    public String totalMoneyStr;
    public String lianxiName;
    public String lianxiPhone;
    public String productDesc;
    public String cityCode;
    public String cityName;
    public String id;
    public String moneyStr;
    public String desStr;
    public int categoryType;
    public String categoryTypeName;
    public int exchangeType;
    public int publishType;
}
