/*
 * One bookable day: the id passed to loadTimes, its day number and an availability flag.
 */
package com.elritix.yuyue.entity;

public class YuyueStatus {

    public int reservationCalendarId;

    public int reservationCalendarDate;
    public int isReservation;

}
