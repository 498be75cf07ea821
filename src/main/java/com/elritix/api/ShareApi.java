/*
 * Wraps the share-product endpoints under sysAppShare: listing, detail, submit page, order
 * submission and share word. Each request goes through HttpManager.requestApiSimple with a Gson
 * type for its JsonInfo reply. Every method except the listing takes storeId from preferences
 * under shop_id. The listing adds storeId only when a merchant id is stored.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.home.entity.ShareBean;
import com.elritix.share.entity.ShareGoodDetail;
import com.elritix.shop.entity.OrderSubmitData;
import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareApi {
    /**
     * Same scoping rule as the points listing: without a stored merId, the form holds only page
     * and limit "20".
     */
    public static void listShareProducts(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        String merId = PrefsHelper.getInstance().getString("merId");
        if (!TextUtils.isEmpty(merId)) {
            params.put("merId", merId);
            params.put("storeId", PrefsHelper.getInstance().getString("shop_id"));
        }
        HttpManager.requestApiSimple("sysAppShare", "productList", params, callback, new TypeToken<JsonInfo<ArrayList<ShareBean>>>() {
        }.getType());
    }

    public static void getShareProductDetail(String productId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", storeId);
        HttpManager.requestApiSimple("sysAppShare", "productDetail", params, callback, new TypeToken<JsonInfo<ShareGoodDetail>>() {
        }.getType());
    }

    /**
     * Coordinates are sent only for deliveryType 2. The receiver fields are named receiverName and
     * receiverPhone here, not name and phone as in the points order. An empty or null shareUserId
     * leaves that field out.
     */
    public static void submitShareOrder(String productId, int num, int deliveryType, String receiverName, String receiverPhone, String address, double longitude, double latitude, String shareUserId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("productId", productId);
        params.put("num", num + "");
        params.put("deliveryType", deliveryType + "");
        if (deliveryType == 2) {
            params.put("longitude", longitude + "");
            params.put("latitude", latitude + "");
        }
        params.put("receiverName", receiverName);
        params.put("receiverPhone", receiverPhone);
        params.put("address", address);
        if (!TextUtils.isEmpty(shareUserId)) {
            params.put("shareUserId", shareUserId);
        }
        HttpManager.requestApiSimple("sysAppShare", "shareSubmitOrder", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    /**
     * Sends the product and quantity, for example num 3 as "3", and parses OrderSubmitData, the
     * same type ShopApi.prepareOrder uses.
     */
    public static void getShareSubmitPage(String productId, int num, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("num", num + "");
        params.put("storeId", storeId);
        HttpManager.requestApiSimple("sysAppShare", "shareSubmitPage", params, callback, new TypeToken<JsonInfo<OrderSubmitData>>() {
        }.getType());
    }

    /**
     * deviceType is fixed at "2", appName and productId go through unchanged, and the reply's data
     * is parsed as a String.
     */
    public static void getShareWord(String appName, String productId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", "2");
        params.put("appName", appName);
        params.put("storeId", storeId);
        params.put("productId", productId);
        HttpManager.requestApiSimple("sysAppShare", "getShareWord", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }
}
