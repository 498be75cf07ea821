/*
 * Public-field holder; MyPointData.integralList is a list of these.
 */
package com.elritix.mine.entity;

public class PointBean {
    public String integralDetailId;
    public String integralDetailTypeStr;
    public int integralDetailType;
    public int integralDetailQuantity;
    public long createTime;
}
