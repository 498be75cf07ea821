/*
 * Public-field data holder with no behavior; money amounts are doubles, accountTypeValue and
 * accountInoutType are ints, and createTime is a long.
 */
package com.elritix.mine.entity;

public class WalletDetailBean {
    public String payTypeName;
    public String accountTypeName;
    public int accountTypeValue;
    public int accountInoutType;
    public double accountMoneyNum;// 入账
    public String payTransNo;
    public double accountDetailMoney;
    public double largessDetailMoney;
    public double surplusAccountMoney;
    public long createTime;
}
