/*
 * One store entry with distance; HomeData uses it for nearby and featured store lists.
 */
package com.elritix.home.entity;

public class StoreNearbyBean {
    public String storeId;
    public String merId;
    public String storeName;
    public String storeAddr;
    public String storeImg;
    public double distance;
}
