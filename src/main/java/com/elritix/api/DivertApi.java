/*
 * Wraps the "divert" endpoints for two product lists, product detail, the submit page and order
 * submission. Every method except getSysProductList reads the store id saved under "shop_id" in
 * PrefsHelper at call time, so each request uses whatever store is saved at that moment.
 * Parameters go to HttpManager.requestApiSimple with a TypeToken for the expected JsonInfo
 * payload. Results come back through the ApiCallback.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.daoliu.entity.DaoliuGoodDetail;
import com.elritix.home.entity.DaoliuBean;
import com.elritix.shop.entity.OrderSubmitData;
import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DivertApi {

    public static void getProductDetail(String productId, ApiCallback callback) {
        // The id is not checked here; whatever getString returns is put under storeId.
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", shopId);
        HttpManager.requestApiSimple("divert", "divertProductDetail", params, callback,
                new TypeToken<JsonInfo<DaoliuGoodDetail>>() {
                }.getType());
    }

    /**
     * The quantity goes out as num, a decimal string of limitNumber, together with the receiver
     * name, phone and address.
     */
    public static void submitOrder(String productId, int limitNumber, int deliveryType,
                                   String userName, String userPhone, String userAddress,
                                   double longitude, double latitude, ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("productId", productId);
        params.put("num", limitNumber + "");
        params.put("deliveryType", deliveryType + "");
        // Coordinates are added only when deliveryType is 2. With deliveryType 1, for example, no
        // longitude or latitude keys are sent and the passed values are ignored.
        if (deliveryType == 2) {
            // Concatenating a double uses Double.toString, so 120.5 is sent as "120.5" and 30.0 as
            // "30.0".
            params.put("longitude", longitude + "");
            params.put("latitude", latitude + "");
        }
        params.put("receiverName", userName);
        params.put("receiverPhone", userPhone);
        params.put("address", userAddress);
        HttpManager.requestApiSimple("divert", "divertSubmitOrder", params, callback,
                new TypeToken<JsonInfo<String>>() {
                }.getType());
    }

    /**
     * Takes the same productId and quantity as submitOrder, but the reply is an OrderSubmitData
     * payload instead of a String.
     */
    public static void getSubmitPage(String productId, int limitNumber, ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("num", limitNumber + "");
        params.put("storeId", shopId);
        HttpManager.requestApiSimple("divert", "divertSubmitPage", params, callback,
                new TypeToken<JsonInfo<OrderSubmitData>>() {
                }.getType());
    }

    public static void getMerProductList(int page, ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("page", page + "");
        params.put("limit", "20");
        HttpManager.requestApiSimple("divert", "merProductList", params, callback,
                new TypeToken<JsonInfo<ArrayList<DaoliuBean>>>() {
                }.getType());
    }

    /**
     * This is the only method in the class that sends no storeId; only page and the fixed limit of
     * 20 go out.
     */
    public static void getSysProductList(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        HttpManager.requestApiSimple("divert", "sysProductList", params, callback,
                new TypeToken<JsonInfo<ArrayList<DaoliuBean>>>() {
                }.getType());
    }
}
