/*
 * Public-field data holder; signDateList holds boxed Integer values, so any element can be null.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class SignPointData {

    public int isSigned;
    public int sumSignDate;
    public int integralNum;
    public String signExplain;
    public ArrayList<Integer> signDateList;// 签到日期列表
}
