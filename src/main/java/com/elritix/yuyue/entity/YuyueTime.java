/*
 * One time slot: its id, its display text in HH:mm form, and an availability flag.
 */
package com.elritix.yuyue.entity;

public class YuyueTime {

    public int reservationTimeId;

    public String reservationTime;
    public int isReservation; //1.可预约,   0.不可预约

}
