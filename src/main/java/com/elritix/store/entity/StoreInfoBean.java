/*
 * Holds one store's details: name, images, phone, address, review total, description, delivery
 * config, opening and closing times as strings, and longitude and latitude as doubles.
 */
package com.elritix.store.entity;

public class StoreInfoBean {
    public String storeName;
    public String carouselImg;
    public String storeImg;
    public String storePhone;
    public String storeAddr;
    public int evaluateTotal;
    public String coverImg;
    public String storeExplain;
    public String deliveryConfig;
    public String storeDoBusinessBeginTime;
    public String storeDoBusinessEndTime;
    public double longitude;
    public double latitude;
}
