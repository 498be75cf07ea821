/*
 * One sign-in log entry: tip text, points number and creation time.
 */
package com.elritix.point.entity;

public class SignRecord
{
    public String tip;
    public int integralNumber;
    public long createTime;
}
