/*
 * Holds a completed booking's phone, product name, time as a long and booking number.
 */
package com.elritix.yuyue.entity;

public class YuyueSuccess {

    public String phone;

    public String productName;

    public long reservationTime;

    public String reservationNo;

}
