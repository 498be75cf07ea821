/*
 * Public-field data holder for one record entry: counts, two times, a fee and expiry days.
 */
package com.elritix.jicun.entity;

public class JicunRecordBean {
    public int registerNumber;
    public int surplusNumber;
    public long registerTime;
    public double registerFee;
    public int expireDays;
    public int takeOutNumber;
    public long takeOutTime;
}
