/*
 * Public-field holder; StoreOpenData.openStoreRights is a list of these.
 */
package com.elritix.mine.entity;

public class StoreOpenBean {
    public String rightsName;// 权益名称
    public int isPossess;
}
