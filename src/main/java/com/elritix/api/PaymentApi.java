/*
 * Builds the payment requests: a wallet payment under userwalletdetail, and the pay page and order
 * payment under productinfo. Each is sent through HttpManager.requestApi with a Gson type for its
 * reply. payPage parses ZhifuPreData, while walletPay and orderPay both parse ZhifuData.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.entity.ZhifuData;
import com.elritix.shop.entity.ZhifuPreData;
import com.elritix.util.NumberFormatUtils;

import java.util.HashMap;
import java.util.Map;

public class PaymentApi {
    public static void walletPay(int payType, String rechargeId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "2");
        params.put("payType", "" + payType);
        params.put("rechargeId", rechargeId);
        HttpManager.requestApi("community", "userwalletdetail", "walletPay", params, callback, new TypeToken<JsonInfo<ZhifuData>>() {
        }.getType());
    }

    public static void payPage(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApi("community", "productinfo", "payPage", params, callback, new TypeToken<JsonInfo<ZhifuPreData>>() {
        }.getType());
    }

    /**
     * The amount goes through NumberFormatUtils.formatPrice rather than plain string
     * concatenation. deviceType is fixed at "2" as in walletPay, and isWallet and payType are sent
     * as their decimal text.
     */
    public static void orderPay(int isWallet, int payType, String orderNo, double totalPrice, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("isWallet", "" + isWallet);
        params.put("payType", "" + payType);
        params.put("orderNo", orderNo);
        params.put("deviceType", "2");
        params.put("totalPrice", NumberFormatUtils.formatPrice(totalPrice));
        HttpManager.requestApi("community", "productinfo", "orderPay", params, callback, new TypeToken<JsonInfo<ZhifuData>>() {
        }.getType());
    }
}
