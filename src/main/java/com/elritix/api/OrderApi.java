/*
 * Wraps the order endpoints under community/orderinfo. Each method packs its arguments into a
 * string form map and hands it to HttpManager.requestApi with three path segments, the caller's
 * callback and a Gson type that says how to parse the JsonInfo reply. The methods are independent
 * and need no call order, and results arrive through the callback rather than a return value.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.order.entity.OrderBean;
import com.elritix.order.entity.OrderDetail;
import com.elritix.order.entity.OrderEvaData;
import com.elritix.order.entity.OrderExpressData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderApi {
    /**
     * No page number is sent; the list is selected by the createTime value with a fixed limit of
     * 10. For example, orderStatus 3 and createTime 0 send createTime="0", limit="10" and
     * orderStatus="3".
     */
    public static void listOrders(int orderStatus, long createTime, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("createTime", "" + createTime);
        params.put("limit", "10");
        params.put("orderStatus", "" + orderStatus);
        HttpManager.requestApi("community", "orderinfo", "listOrderInfo", params, callback, new TypeToken<JsonInfo<ArrayList<OrderBean>>>() {
        }.getType());
    }

    public static void getOrderDetails(String orderId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderId);
        HttpManager.requestApi("community", "orderinfo", "getOrderDetails", params, callback, new TypeToken<JsonInfo<OrderDetail>>() {
        }.getType());
    }

    /**
     * expressType is an int and is sent as its decimal text alongside the tracking number.
     */
    public static void getExpressInfo(String expressNo, int expressType, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("expressNo", expressNo);
        params.put("expressType", "" + expressType);
        HttpManager.requestApi("community", "orderinfo", "getExpressInfo", params, callback, new TypeToken<JsonInfo<OrderExpressData>>() {
        }.getType());
    }

    /**
     * Like deleteOrder and cancelOrder, this sends only orderNo and parses the data part as plain
     * Object, since no typed payload is read.
     */
    public static void confirmReceipt(String orderId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderId);
        HttpManager.requestApi("community", "orderinfo", "confirmReceiptOrder", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    public static void deleteOrder(String orderId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderId);
        HttpManager.requestApi("community", "orderinfo", "deleteOrder", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    public static void cancelOrder(String orderId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderId);
        HttpManager.requestApi("community", "orderinfo", "cancelOrder", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    /**
     * evaluateStore is always sent as text. product, content and imgs are left out of the form
     * when null or empty, since TextUtils.isEmpty covers both. For example, store 5 with only
     * content "good" sends orderNo, evaluateStore="5" and evaluateContent="good".
     */
    public static void commitEvaluation(String orderNo, int store, String product, String content, String imgs, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        params.put("evaluateStore", store + "");
        if (!TextUtils.isEmpty(product)) {
            params.put("evaluateProduct", product);
        }
        if (!TextUtils.isEmpty(content)) {
            params.put("evaluateContent", content);
        }
        if (!TextUtils.isEmpty(imgs)) {
            params.put("evaluateImgs", imgs);
        }
        HttpManager.requestApi("community", "orderinfo", "commitEvaluationOrder", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    public static void getEvaluation(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApi("community", "orderinfo", "evaluationOrder", params, callback, new TypeToken<JsonInfo<OrderEvaData>>() {
        }.getType());
    }
}
