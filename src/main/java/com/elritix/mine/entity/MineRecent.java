/*
 * Public-field holder; MineHomeData.recentOrders is a list of these.
 */
package com.elritix.mine.entity;

public class MineRecent {
    public String merId;
    public String storeId;
    public String storeImg;
    public String storeName;
    public long time;
}
