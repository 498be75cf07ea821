/*
 * Holds order header fields: create time, desktop number, desktopProples, order number, payer
 * name, and store id and name.
 */
package com.elritix.diancan.entity;

public class MenuOrderMsg {
	public long createTime;
	public String desktopNo;
	public int desktopProples;
	public String orderNo;
	public String payUserName;
	public String storeId;
	public String storeName;
}
