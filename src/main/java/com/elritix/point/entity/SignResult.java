/*
 * Sign-in success payload holding the sign-day count and signIntegralNum.
 */
package com.elritix.point.entity;

/**
 * 签到成功
 */
public class SignResult {
    public int signDay;
    public int signIntegralNum;
}
