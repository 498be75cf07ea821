/*
 * Holds one month response: its bookable days and its time slots.
 */
package com.elritix.yuyue.entity;

import java.util.ArrayList;

public class YuyueData {

    public ArrayList<YuyueStatus> dateList;

    public ArrayList<YuyueTime> timeList;

}
