/*
 * Public-field data holder with no behavior; both business-time fields are kept as strings, not
 * parsed times.
 */
package com.elritix.main.entity;

public class StoreInfo {

    public String storeId;
    public String storeName;
    public String stroeImg; //店铺图片
    public int doBusiness;
    public String merName;
    public String storeDoBusinessBeginTime;
    public String storeDoBusinessEndTime;
    public String storeExplain;

}
