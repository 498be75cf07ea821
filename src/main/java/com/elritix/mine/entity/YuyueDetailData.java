/*
 * Public-field data holder with no behavior; payableFee is a double, payTime and reservationTime
 * are longs, the evaluate scores are ints, and evaluateImgs is one String rather than a list.
 */
package com.elritix.mine.entity;

public class YuyueDetailData {

    public String reservationNo;
    public String reservationName;
    public String reservationEmployeeName;
    public String leaveMessage;
    public double payableFee;
    public String payTransNo;
    public String payType;
    public long payTime;
    public String phone;

    public int reservationStatus;
    public long reservationTime;
    public String storePhone;
    public int evaluateStore;
    public int evaluateEmployee;
    public String evaluateContent;
    public String evaluateImgs;
}
