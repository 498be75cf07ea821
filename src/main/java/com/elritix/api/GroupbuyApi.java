/*
 * Wraps the group-buy activity endpoints, all reached through HttpManager.requestApi under
 * "community" and "systgactivity". They cover share word creation and lookup, product listing and
 * detail, the submit page, order submit, order info and the pay-success page. tgId is optional
 * wherever it appears and is added only when non-empty, so the same calls work with or without it.
 * The calls that include a device type always send the fixed value "2". Each call passes a
 * TypeToken so the reply is read as JsonInfo of the matching payload.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.groupbuy.entity.GroupbuyDetail;
import com.elritix.groupbuy.entity.GroupbuyResult;
import com.elritix.groupbuy.entity.GroupbuyShare;
import com.elritix.groupbuy.entity.GroupbuySubmitData;
import com.elritix.shop.entity.ShopData;

import java.util.HashMap;
import java.util.Map;

public class GroupbuyApi {

    /**
     * storeName is sent under the key appName, not under a store key.
     */
    public static void getShareWord(String storeName, String storeId, String tgId, String productId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "2");
        params.put("appName", storeName);
        params.put("storeId", storeId);
        // TextUtils.isEmpty covers both null and "", so either value omits tgId from the request.
        if (!TextUtils.isEmpty(tgId)) {
            params.put("tgId", tgId);
        }
        params.put("productId", productId);
        HttpManager.requestApi("community", "systgactivity", "getShareWord", params, callback,
                new TypeToken<JsonInfo<String>>() {
                }.getType());
    }


    /**
     * activityId and page go in unchecked. The reply is a ShopData object rather than a bare list.
     */
    public static void listTgProducts(String activityId, int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("activityId", activityId);
        HttpManager.requestApi("community", "systgactivity", "listTgProducts", params, callback,
                new TypeToken<JsonInfo<ShopData>>() {
                }.getType());
    }

    /**
     * Takes a share word, such as the String that getShareWord returns, and expects a
     * GroupbuyShare payload back.
     */
    public static void getTgInfoByShareWord(String shareWord, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shareWord", shareWord);
        HttpManager.requestApi("community", "systgactivity", "tgInfoByShareWord", params, callback,
                new TypeToken<JsonInfo<GroupbuyShare>>() {
                }.getType());
    }

    /**
     * Unlike DivertApi.submitOrder, longitude and latitude are always sent whatever deliveryType
     * is; a value of 0.0 still goes out as "0.0".
     */
    public static void submitOrder(String tgId, String productId, String storeId, int deliveryType,
                                   String receiverName, String receiverPhone, String address,
                                   double longitude, double latitude,
                                   ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(tgId)) {
            params.put("tgId", tgId);
        }
        params.put("productId", productId);
        params.put("storeId", storeId);
        params.put("deviceType", "2");
        params.put("deliveryType", deliveryType + "");
        params.put("receiverName", receiverName);
        params.put("receiverPhone", receiverPhone);
        params.put("address", address);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        HttpManager.requestApi("community", "systgactivity", "tgOnSubmit", params, callback,
                new TypeToken<JsonInfo<GroupbuySubmitData>>() {
                }.getType());
    }

    //获取拼团订单信息
    public static void getOrderInfo(String tgId, String orderNo, ApiCallback callback) {
        // Both keys are optional. If tgId and orderNo are both empty, the request goes out with no
        // parameters at all.
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(tgId)) {
            params.put("tgId", tgId);
        }
        if (!TextUtils.isEmpty(orderNo)) {
            params.put("orderNo", orderNo);
        }

        HttpManager.requestApi("community", "systgactivity", "tgOrderInfo", params, callback,
                new TypeToken<JsonInfo<GroupbuyResult>>() {
                }.getType());
    }

    /**
     * Expects the same GroupbuyResult payload as getOrderInfo, but looks it up by orderNo alone
     * with no emptiness check.
     */
    public static void getPaySuccessPage(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApi("community", "systgactivity", "tgPaySuccessPage", params, callback,
                new TypeToken<JsonInfo<GroupbuyResult>>() {
                }.getType());
    }

    public static void getProductDetail(String storeId, String productId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", storeId);
        HttpManager.requestApi("community", "systgactivity", "tgProductDetail", params,
                callback, new TypeToken<JsonInfo<GroupbuyDetail>>() {
                }.getType());
    }

    /**
     * Expects the same GroupbuySubmitData payload type that submitOrder expects, keyed by store,
     * product and an optional tgId.
     */
    public static void getSubmitPage(String storeId, String productId, String tgId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", storeId);
        if (!TextUtils.isEmpty(tgId)) {
            params.put("tgId", tgId);
        }
        HttpManager.requestApi("community", "systgactivity", "tgSubmitPage", params,
                callback, new TypeToken<JsonInfo<GroupbuySubmitData>>() {
                }.getType());
    }
}
