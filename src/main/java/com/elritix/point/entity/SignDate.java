package com.elritix.point.entity;

/**
 * integralNum is a String here, while the other point counts in this package are ints.
 */
public class SignDate {
    public String date;
    public String integralNum;//签到当天送多少积分
    public int isSigned;//0.未签到  1.已签到
}
