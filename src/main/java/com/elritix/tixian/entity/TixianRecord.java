/*
 * One entry of the withdrawal record list; the list screen formats cashApplyTime, cashMoney and
 * cashStatus, and passes cashId to the detail screen.
 */
package com.elritix.tixian.entity;

public class TixianRecord {
    /**
     * cashStatus (integer): 提现状态: 1:处理中 2:提现成功 3:被驳回
     */

    public long cashId;
    public double cashMoney;
    public double cashMoneyReal;
    public double cashMoneyTax;
    public long cashApplyTime;
    public int cashStatus;
    public String payImg;
    public String transactionId;
    public String rejectExplain;

}
