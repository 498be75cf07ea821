/*
 * Public-field data holder with two ints: integralNum and signDay.
 */
package com.elritix.mine.entity;

public class SignResult {
    public int integralNum;
    public int signDay;
}
