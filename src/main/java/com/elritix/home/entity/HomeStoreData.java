/*
 * Pairs a store id with its merchant id and nothing else.
 */
package com.elritix.home.entity;

public class HomeStoreData {
    public String storeId;
    public String merId;
}
