/*
 * Snapshot of one shop-and-table cart, stored as JSON in preferences; the submit page reads it
 * back, lowers category counts for invalid products and removes them from the product map.
 */
package com.elritix.diancan;

import com.elritix.diancan.entity.MenuBean;

import java.util.HashMap;

/**
 * 购物车缓存数据
 */
public class CartCache {

    public String tableId;
    public String shopId;
    public long timestamp;
    public int count;
    //分类id-商品数量 map
    public HashMap<String, Integer> categoryCounts;
    //商品id-商品信息 map
    public HashMap<String, MenuBean> productMap;

    public CartCache(String shopid, String tableid, long time){
        this.shopId = shopid;
        this.tableId = tableid;
        this.timestamp = time;
        this.categoryCounts = new HashMap<>();
        this.productMap = new HashMap<>();
    }

}
