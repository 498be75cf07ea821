/*
 * Element type of RecordData.list: fee, cover image, payment time and product name.
 */
package com.elritix.invite.entity;

public class ExchangeGood {
    public int payableFeeBig;
    public String productCoverImg;
    public long payTime;
    public String productName;
}
