/*
 * Public-field data holder with no behavior; WalletData keeps a list of these in walletRecharges.
 */
package com.elritix.mine.entity;

public class AddCoinBean {
    public int largessMoney;
    public String rechargeId;
    public double payMoney;
    public int rechargeMoney;
}
