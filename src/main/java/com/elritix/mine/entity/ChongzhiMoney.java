/*
 * Public-field data holder with no behavior: a double payableFee and a remark string.
 */
package com.elritix.mine.entity;

public class ChongzhiMoney {
    public double payableFee;
    public String remark;
}
