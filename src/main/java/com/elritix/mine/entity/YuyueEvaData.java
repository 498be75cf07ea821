/*
 * Public-field data holder with two strings: storeImg and employeeImg.
 */
package com.elritix.mine.entity;

public class YuyueEvaData {
    public String storeImg;
    public String employeeImg;
}
