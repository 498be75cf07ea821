/*
 * Public-field holder pairing an int integralNum with a PointBean list.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class MyPointData {
    public int integralNum;
    public String leaguerExplain;
    public ArrayList<PointBean> integralList;
}
