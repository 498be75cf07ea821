/*
 * Plain public-field holder of several double account amounts, a freeze day count with its
 * description, and rule explanation text.
 */
package com.elritix.tixian.entity;

public class TixianHome {

    public double accountTotal; //总收入
    public double accountFreeze;
    public double accountSurplus;

    public double accountTotalDependency;
    public double accountTotalDirect;

    public double accountTotalIndirect;
    public int freezeMoneyDay;
    public String freezeMoneyDes;

    public String ruleExplain;
}
