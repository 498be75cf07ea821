/*
 * Public-field data holder with no behavior; reservationTime and createTime are both longs.
 */
package com.elritix.mine.entity;

public class MyYuyueBean {
    public String reservationNo;
    public String reservationName;
    public int reservationStatus;
    public long reservationTime;
    public long createTime;
    public String productCoverImg;
}
