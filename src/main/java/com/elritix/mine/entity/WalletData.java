/*
 * Public-field data holder with no behavior; it groups WalletTabBean, WalletDetailItem and
 * AddCoinBean lists with two int pay-type fields, a double accountMoney and two text fields.
 */
package com.elritix.mine.entity;

import java.util.ArrayList;

public class WalletData {
    public ArrayList<WalletTabBean> walletTypeList;// 账户类型列表
    public int aliPayType;
    public int wxPayType;
    public double accountMoney;// 账户资金
    public ArrayList<WalletDetailItem> walletDetailList;// 钱包明细列表
    public ArrayList<AddCoinBean> walletRecharges;
    public String walletPurchaseExplain;
    public String walletExplain;
}
