/*
 * Sends withdrawal and wallet requests through the two-segment HttpManager.requestApiSimple form,
 * always under "sysPersonalCenter". Each method builds a new string map, turns doubles, ints and
 * longs into text by concatenation, and passes a TypeToken type for the expected JsonInfo payload.
 * No state is kept between calls.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.tixian.entity.AcountBean;
import com.elritix.tixian.entity.TidianBean;
import com.elritix.tixian.entity.TixianHome;
import com.elritix.tixian.entity.TixianHomeData;
import com.elritix.tixian.entity.TixianRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 提现API
 */
public class TixianApi {

    // 提交申请提现
    public static void applyWithdrawal(double cashMoney, String contactName, String contactPhone, int type, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The double is converted with Double.toString, so 100 is sent as "100.0" and 12345678 as
        // "1.2345678E7".
        params.put("cashMoney", "" + cashMoney);
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        // type is sent as decimal text.
        params.put("type", "" + type);
        HttpManager.requestApiSimple("sysPersonalCenter", "applyWithdrawal", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    // 微信支付宝银行卡绑定
    public static void bindWithdrawalAccount(int type, String payee, String account, String qrCode, String bank, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // All five values are put as given, with no null or empty check, whatever the type.
        params.put("type", "" + type);
        params.put("payee", payee);//收款人
        params.put("account", account);//账号
        params.put("qrCode", qrCode);//支付二维码
        params.put("bank", bank);//开户银行
        HttpManager.requestApiSimple("sysPersonalCenter", "bindWithdrawalAccount", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    // 提现税点计算
    public static void calculateTaxPoint(double amount, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The amount uses the same double formatting as cashMoney. It returns TixianHomeData, the
        // same type as cashWithdrawalPage.
        params.put("amount", "" + amount);
        HttpManager.requestApiSimple("sysPersonalCenter", "calculateTaxPoint", params, callback, new TypeToken<JsonInfo<TixianHomeData>>() {
        }.getType());
    }

    //提现主页
    public static void cashWithdrawalPage(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApiSimple("sysPersonalCenter", "cashWithdrawalPage", params, callback, new TypeToken<JsonInfo<TixianHomeData>>() {
        }.getType());
    }

    // 钱包首页
    public static void walletIndex(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends no parameters and expects TixianHome, not TixianHomeData.
        HttpManager.requestApiSimple("sysPersonalCenter", "walletIndex", params, callback, new TypeToken<JsonInfo<TixianHome>>() {
        }.getType());
    }

    //钱包余额详细
    public static void walletList(int page, int type, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends type, page and a fixed limit of "20", and returns a TidianBean list.
        params.put("type", "" + type);
        params.put("page", "" + page);
        params.put("limit", "20");
        HttpManager.requestApiSimple("sysPersonalCenter", "walletList", params, callback, new TypeToken<JsonInfo<ArrayList<TidianBean>>>() {
        }.getType());
    }

    // 获取账户信息
    public static void withdrawalAccountInfo(int type, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        HttpManager.requestApiSimple("sysPersonalCenter", "withdrawalAccountInfo", params, callback, new TypeToken<JsonInfo<AcountBean>>() {
        }.getType());
    }

    //提现记录详情
    public static void withdrawalRecordDetail(long cashId, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The long id is sent in decimal.
        params.put("cashId", "" + cashId);
        HttpManager.requestApiSimple("sysPersonalCenter", "withdrawalRecordDetail", params, callback, new TypeToken<JsonInfo<TixianRecord>>() {
        }.getType());
    }

    //提现记录列表
    public static void withdrawalRecordList(int page, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        // Returns a list of the same TixianRecord entity that withdrawalRecordDetail returns
        // singly.
        HttpManager.requestApiSimple("sysPersonalCenter", "withdrawalRecordList", params, callback, new TypeToken<JsonInfo<ArrayList<TixianRecord>>>() {
        }.getType());
    }
}
