package com.elritix.tixian.entity;

/**
 * Payout account details held as plain public fields, without validation.
 */
public class AcountBean {

    public String payee;//收款人
    public String bank;//开户行
    public String account;//卡号
    public String qrCode;//二维码


}
