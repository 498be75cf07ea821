/*
 * Holds the fields read from a scan result: desktop number, empty flag, merId, order number and
 * store id.
 */
package com.elritix.diancan.entity;

public class ScanCodeResult {
	public String desktopNo;
	public int isEmpty;
	public String merId;
	public String orderNo;
	public String storeId;
}
