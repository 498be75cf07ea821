/*
 * Wraps the points-exchange endpoints under module "community" and controller "productinfo",
 * sending each call through HttpManager.requestApi with a Gson type for the expected JsonInfo
 * payload. Most calls read the "shop_id" preference at call time and send it as storeId;
 * getSaveExchangeResult sends no store id. The list and search calls fix the page size at 20.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jifen.entity.JifenData;
import com.elritix.jifen.entity.JifenDetail;
import com.elritix.jifen.entity.JifenGoodItem;
import com.elritix.jifen.entity.JifenResult;
import com.elritix.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 积分
 */
public class IntegralApi {

    public static void getExchangeInfo(ApiCallback apiCallback) {
        // The store id is read from preferences on every call, so a changed shop_id takes effect
        // on the next request.
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        final Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);

        final Type type = new TypeToken<JsonInfo<JifenData>>() {}.getType();
        HttpManager.requestApi("community", "productinfo", "getExchangeInfoForApp", params, apiCallback, type);
    }

    /**
     * Sends the product id and the store id; the reply is parsed as JifenDetail.
     */
    public static void getIntegralProductDetail(String productId, ApiCallback apiCallback) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", shopId);

        Type type = new TypeToken<JsonInfo<JifenDetail>>(){}.getType();
        HttpManager.requestApi("community", "productinfo", "getIntegralProductDetail", params, apiCallback, type);
    }

    /**
     * The integralExchangeId argument is sent under the orderNo key, and the reply is parsed as
     * JifenResult.
     */
    public static void getSaveExchangeResult(String integralExchangeId, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", integralExchangeId);

        Type type = new TypeToken<JsonInfo<JifenResult>>(){}.getType();
        HttpManager.requestApi("community", "productinfo", "getSaveExchangeForApp", params, apiCallback, type);
    }

    /**
     * Page number and limit 20 go out with storeId, and each page is parsed into a list of
     * JifenGoodItem.
     */
    public static void listIntegralExchange(int page, ApiCallback apiCallback) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("storeId", shopId);

        Type typeList = new TypeToken<JsonInfo<ArrayList<JifenGoodItem>>>(){}.getType();
        HttpManager.requestApi("community", "productinfo", "listIntegralExchange", params, apiCallback, typeList);
    }

    /**
     * Integer amounts and the delivery type go out as decimal strings, and deviceType is always
     * "2".
     */
    public static void saveExchange(String productId, int productNum, int productSystemPrice,
               int deliveryType, String userName, String mobileNumber, String address,
               double longitude, double latitude, ApiCallback apiCallback) {

        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("productId", productId);
        params.put("productNum", productNum + "");
        params.put("productSystemPrice", productSystemPrice + "");
        params.put("deliveryType", deliveryType + "");
        // Coordinates are sent only for deliveryType 2 and are otherwise ignored. Doubles use
        // Java's default string form, so 116.4 becomes "116.4".
        if (deliveryType ==2) {
            params.put("longitude", longitude + "");
            params.put("latitude", latitude + "");
        }
        params.put("name", userName);
        params.put("phone", mobileNumber);
        params.put("address", address);
        params.put("deviceType", "2");

        Type type = new TypeToken<JsonInfo<String>>(){}.getType();
        HttpManager.requestApi("community", "productinfo", "saveExchangeForApp", params, apiCallback, type);
    }

    public static void searchProductList(String name, int page, ApiCallback apiCallback) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        // A null name is sent as an empty string, so the productName key is always present.
        params.put("productName", name == null ? "" : name);
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("storeId", shopId);

        Type typeList = new TypeToken<JsonInfo<ArrayList<JifenGoodItem>>>(){}.getType();
        HttpManager.requestApi("community", "productinfo", "searchProductList", params, apiCallback, typeList);
    }

}
