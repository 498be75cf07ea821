/*
 * Public-field holder of two strings; WalletData.walletTypeList is a list of these.
 */
package com.elritix.mine.entity;

public class WalletTabBean {
    public String dictValue;
    public String dictName;// 充值类型名称
}
