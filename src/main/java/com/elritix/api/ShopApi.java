/*
 * Wraps the online-mart endpoints: catalogue and product lookup, favourites, order preparation,
 * coupons, order creation and payment status. All go through HttpManager.requestApi with the
 * community prefix and a Gson type for the JsonInfo reply. Most methods scope the request by a
 * storeId read from preferences under shop_id. prepareOrder and createOrder each choose between
 * two routes by whether cart ids are given. An empty ids string means a direct purchase of one
 * product and quantity; otherwise the cart entries named by ids are used.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.shop.entity.GoodDetail;
import com.elritix.shop.entity.GoodItem;
import com.elritix.shop.entity.OrderPaySuccess;
import com.elritix.shop.entity.OrderSubmitData;
import com.elritix.shop.entity.OrderSubmitResult;
import com.elritix.shop.entity.ShopData;
import com.elritix.shop.entity.WxPayStatus;
import com.elritix.shop.entity.YouhuiquanBean;
import com.elritix.util.NumberFormatUtils;
import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopApi {
    /**
     * Always requests the first page of 20; unlike the other list calls here, it takes no page
     * argument.
     */
    public static void getOnlineMart(ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("limit", "20");
        params.put("storeId", storeId);
        HttpManager.requestApi("community", "productcategory", "getOnlineMartForApp", params, callback, new TypeToken<JsonInfo<ShopData>>() {
        }.getType());
    }

    /**
     * The page and category id go through as text with a fixed limit of 20. For example, page 2
     * with categoryId "7" sends page="2", limit="20", storeId and productCategoryId="7".
     */
    public static void listProductsByCategory(int page, String categoryId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        params.put("storeId", storeId);
        params.put("productCategoryId", categoryId);
        HttpManager.requestApi("community", "productcategory", "listProductByCategoryIdForApp", params, callback, new TypeToken<JsonInfo<ArrayList<GoodItem>>>() {
        }.getType());
    }

    public static void listProductsByName(int page, String searchText, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        params.put("storeId", storeId);
        params.put("productName", searchText);
        HttpManager.requestApi("community", "productcategory", "listProductByProductNameForApp", params, callback, new TypeToken<JsonInfo<ArrayList<GoodItem>>>() {
        }.getType());
    }

    /**
     * Parses ShopData like getOnlineMart rather than a plain item list, so the result is read with
     * the same type as the mart home.
     */
    public static void listActivityProducts(String activityId, int page, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        params.put("storeId", storeId);
        params.put("activityId", activityId);
        HttpManager.requestApi("community", "productinfo", "listActivityProduct", params, callback, new TypeToken<JsonInfo<ShopData>>() {
        }.getType());
    }

    /**
     * storeId is read from preferences on each call, so a store change between listing and detail
     * changes which store's detail is requested.
     */
    public static void getProductInfoDetail(String productId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        params.put("storeId", storeId);
        HttpManager.requestApi("community", "productinfo", "getProductInfoDetail", params, callback, new TypeToken<JsonInfo<GoodDetail>>() {
        }.getType());
    }

    /**
     * Sends the wanted collectedStatus and productType as text and parses the reply's data as an
     * Integer.
     */
    public static void isCollected(String productId, int collectedStatus, int productType, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("productId", productId);
        params.put("productType", productType + "");
        params.put("collectedStatus", collectedStatus + "");
        HttpManager.requestApi("community", "productcollect", "isCollected", params, callback, new TypeToken<JsonInfo<Integer>>() {
        }.getType());
    }

    /**
     * With empty or null ids, the call goes to directSubmitOrderPage with productId and
     * productNum. Otherwise it switches to passCheckProductValidity with only ids, and productId
     * and productNum are ignored. storeId is added in both cases. For example, ids "" with
     * productId "9" and productNum "2" calls directSubmitOrderPage.
     */
    public static void prepareOrder(String ids, String productId, String productNum, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        String method = "directSubmitOrderPage";
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(ids)) {
            params.put("productId", productId);
            params.put("productNum", productNum);
        } else {
            method = "passCheckProductValidity";
            params.put("ids", ids);
        }
        params.put("storeId", storeId);
        HttpManager.requestApi("community", "productinfo", method, params, callback, new TypeToken<JsonInfo<OrderSubmitData>>() {
        }.getType());
    }

    /**
     * deliveryType is sent under the name applicableType, and dataString goes through unchanged as
     * products, so its format is set by the caller.
     */
    public static void listCouponsForOrder(int page, int deliveryType, String dataString, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("applicableType", deliveryType + "");
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("products", dataString);
        HttpManager.requestApi("community", "usercoupon", "listCouponSubmitOrderNew", params, callback, new TypeToken<JsonInfo<ArrayList<YouhuiquanBean>>>() {
        }.getType());
    }

    /**
     * Sends the cart ids with storeId and parses the reply's data as an Integer, like isCollected.
     */
    public static void checkProductValidity(String ids, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("storeId", storeId);
        HttpManager.requestApi("community", "productinfo", "checkProductValidity", params, callback, new TypeToken<JsonInfo<Integer>>() {
        }.getType());
    }

    /**
     * Mirrors prepareOrder: empty ids selects directSubmitOrder with productId and productNum;
     * otherwise submitOrder is used, with the ids sent as shopCartIds. Coordinates are added only
     * for deliveryType 2 and couponDetailId only when non-empty. paymentAmount is formatted by
     * NumberFormatUtils.formatPrice into totalFee.
     */
    public static void createOrder(String productId, String productNum, String ids, int deliveryType, String name, String phone, String address, String couponDetailId, double paymentAmount, double longitude, double latitude, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        String method = "directSubmitOrder";
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        if (TextUtils.isEmpty(ids)) {
            params.put("productId", productId);
            params.put("productNum", productNum);
        } else {
            method = "submitOrder";
            params.put("shopCartIds", ids);
        }
        params.put("deliveryType", deliveryType + "");
        if (deliveryType == 2) {
            params.put("longitude", longitude + "");
            params.put("latitude", latitude + "");
        }
        params.put("receiverName", name);
        params.put("receiverPhone", phone);
        params.put("address", address);
        if (!TextUtils.isEmpty(couponDetailId)) {
            params.put("couponDetailId", couponDetailId);
        }
        params.put("totalFee", NumberFormatUtils.formatPrice(paymentAmount));
        HttpManager.requestApi("community", "productinfo", method, params, callback, new TypeToken<JsonInfo<OrderSubmitResult>>() {
        }.getType());
    }

    /**
     * Calls orderinfo/getDealResultForApp with only the order number and parses OrderPaySuccess.
     */
    public static void getDealResult(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApi("community", "orderinfo", "getDealResultForApp", params, callback, new TypeToken<JsonInfo<OrderPaySuccess>>() {
        }.getType());
    }

    /**
     * Queries the H5OrderQuery endpoint under productinfo with the order number and parses
     * WxPayStatus.
     */
    public static void queryWxPayStatus(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApi("community", "productinfo", "H5OrderQuery", params, callback, new TypeToken<JsonInfo<WxPayStatus>>() {
        }.getType());
    }
}
