/*
 * Plain public-field holder of double amounts, int binding flags, a remaining-times count and rule
 * explanation text.
 */
package com.elritix.tixian.entity;

public class TixianHomeData {

    public double actualAmount;
    public int isBindBank;
    public int isBindWx;
    public int isBindZfb;
    public double minWithdrawalAmount;
    public double money;
    public String ruleExplain;
    public double subAmount;
    public int surplusWithdrawalsTimes;
}
