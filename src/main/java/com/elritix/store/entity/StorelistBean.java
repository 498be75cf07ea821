/*
 * One store row: its id, name and address. StoreListSwitchActivity renders it and returns storeId.
 */
package com.elritix.store.entity;

public class StorelistBean {
    public String storeId;
    public String storeName;
    public String storeAddr;
}
