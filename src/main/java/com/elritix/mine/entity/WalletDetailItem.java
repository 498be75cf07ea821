/*
 * Public-field holder; WalletData.walletDetailList is a list of these, and its money fields are
 * doubles.
 */
package com.elritix.mine.entity;

public class WalletDetailItem {
    public String accountDetailId;
    public String orderNo;// 订单编号
    public String accountTypeName; // 账户类型名称
    public double accountMoneyNum;// 总金额
    public double surplusAccountMoney; // 剩余账户金额
    public long createTime;// 创建时间
}
