/*
 * Holds an order number, createTime, fees, payType and integralNum as public fields.
 */
package com.elritix.jifen.entity;

public class JifenResult {
    public String orderNo;
    public long createTime;
    public long distributionFee;
    public long payableFee;
    public String payType;
    public long integralNum;
}
