/*
 * One advert entry, used by HomeInit and by the HomeData advert list.
 */
package com.elritix.home.entity;

public class HomeInitAd {
    public long adId;
    public String adImg;
    public String htmlAddress;
    public int jumpType;
    public String merId;
    public String productId;
    public String storeId;
}
