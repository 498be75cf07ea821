/*
 * Wraps the points-shop endpoints under sysAppIntegral, sending each request through
 * HttpManager.requestApiSimple with two path segments. Several methods read the current store from
 * preferences under shop_id, and the listing also reads merId from preferences. The store scope
 * therefore follows whatever was last saved there. Lists are fetched 20 items at a time.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jifen.entity.JifenResult;
import com.elritix.point.entity.PointDetail;
import com.elritix.point.entity.PointGoodItem;
import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PointApi {
    /**
     * merId and storeId are added only when a merchant id is stored. With none, the form carries
     * just paging and sort fields: page 1, sort 0 and sortMode 1 send page, limit="20", sort and
     * sortMode only.
     */
    public static void listProducts(int page, int sort, int sortMode, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        params.put("sort", "" + sort);
        params.put("sortMode", "" + sortMode);
        String merId = PrefsHelper.getInstance().getString("merId");
        if (!TextUtils.isEmpty(merId)) {
            params.put("merId", merId);
            params.put("storeId", PrefsHelper.getInstance().getString("shop_id"));
        }
        HttpManager.requestApiSimple("sysAppIntegral", "productAll", params, callback, new TypeToken<JsonInfo<ArrayList<PointGoodItem>>>() {
        }.getType());
    }

    public static void searchProducts(String productName, String merId, String storeId, int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A null search term is replaced by an empty string, so productName is always present in
        // the form.
        if (productName == null) {
            productName = "";
        }
        params.put("productName", productName);
        params.put("page", "" + page);
        params.put("limit", "20");
        if (!TextUtils.isEmpty(merId)) {
            params.put("merId", merId);
            params.put("storeId", storeId);
        }
        HttpManager.requestApiSimple("sysAppIntegral", "searchProduct", params, callback, new TypeToken<JsonInfo<ArrayList<PointGoodItem>>>() {
        }.getType());
    }

    public static void getProductDetail(String productId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", storeId);
        HttpManager.requestApiSimple("sysAppIntegral", "productDetail", params, callback, new TypeToken<JsonInfo<PointDetail>>() {
        }.getType());
    }

    /**
     * Longitude and latitude are sent only for deliveryType 2, as Java's double text (120.5
     * becomes "120.5"); other delivery types leave them out. productIntegralPrice goes as the
     * decimal text of an int, and the reply's data is parsed as a String.
     */
    public static void submitOrder(String productId, int productNum, int productIntegralPrice, int deliveryType, String receiverName, String receiverPhone, String address, double longitude, double latitude, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("productId", productId);
        params.put("productNum", "" + productNum);
        params.put("productIntegralPrice", "" + productIntegralPrice);
        params.put("deliveryType", "" + deliveryType);
        if (deliveryType == 2) {
            params.put("longitude", "" + longitude);
            params.put("latitude", "" + latitude);
        }
        params.put("name", receiverName);
        params.put("phone", receiverPhone);
        params.put("address", address);
        params.put("deviceType", "2");
        HttpManager.requestApiSimple("sysAppIntegral", "submitOrder", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    /**
     * Sends only orderNo and parses the reply as JifenResult, unlike submitOrder, whose data is a
     * plain String.
     */
    public static void submitOrderSuccess(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApiSimple("sysAppIntegral", "submitOrderSuccess", params, callback, new TypeToken<JsonInfo<JifenResult>>() {
        }.getType());
    }
}
