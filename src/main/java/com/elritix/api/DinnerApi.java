/*
 * Wraps the "dinner" endpoints: table data, paged product lists and search, product detail, the
 * order confirm page, order submit, coupon pricing, order details and a time-keyed list. Every
 * method fills a string map and calls HttpManager.requestApiSimple, passing a TypeToken for the
 * expected JsonInfo payload. The result arrives through the ApiCallback. Some optional arguments
 * are left out of the map rather than sent empty. Money amounts are passed through
 * NumberFormatUtils.formatPrice before sending.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.DiancanData;
import com.elritix.diancan.entity.MenuBean;
import com.elritix.diancan.entity.MenuComfirm;
import com.elritix.diancan.entity.MenuDetail;
import com.elritix.diancan.entity.MenuOrderDetail;
import com.elritix.diancan.entity.MenuSubmit;
import com.elritix.mine.entity.MyDiancanBean;
import com.elritix.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DinnerApi {

    /**
     * productIdNum is passed through unchanged; its format is built by the caller and is not
     * checked here.
     */
    public static void getOrderConfirmPage(String storeId, String productIdNum, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("productIdNum", productIdNum);
        HttpManager.requestApiSimple("dinner", "dinnerOrderConfirmPage",
                params, callback, new TypeToken<JsonInfo<MenuComfirm>>() {
                }.getType());
    }

    public static void getOrderCoupon(String orderNo, String couponDetailId,
                                      double orderAmount, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // TextUtils.isEmpty is true for both null and "", so either value leaves couponDetailId
        // out of the request instead of sending an empty value.
        if (!TextUtils.isEmpty(couponDetailId)) {
            params.put("couponDetailId", couponDetailId);
        }
        // Sent under the key totalPrice even though the argument is named orderAmount; the server
        // sees only the formatted string.
        params.put("totalPrice", NumberFormatUtils.formatPrice(orderAmount));
        HttpManager.requestApiSimple("dinner", "dinnerOrderCoupon",
                params, callback, new TypeToken<JsonInfo<MenuSubmit>>() {
                }.getType());
    }

    public static void getOrderDetails(String orderNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNo", orderNo);
        HttpManager.requestApiSimple("dinner", "dinnerOrderDetails",
                params, callback, new TypeToken<JsonInfo<MenuOrderDetail>>() {
                }.getType());
    }

    public static void submitOrder(String storeId, String desktopNo, int peopleNum, String productIdNum, double totalPrice, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("desktopNo", desktopNo);
        // Zero people counts as not provided. peopleNum=0 omits the key, while peopleNum=4 sends
        // "4".
        if (peopleNum != 0) {
            params.put("peopleNum", peopleNum + "");
        }
        params.put("productIdNum", productIdNum);
        // Uses the same price formatting as getOrderCoupon, and both methods expect a MenuSubmit
        // payload.
        params.put("totalPrice", NumberFormatUtils.formatPrice(totalPrice));
        HttpManager.requestApiSimple("dinner", "dinnerOrderSubmit",
                params, callback, new TypeToken<JsonInfo<MenuSubmit>>() {
                }.getType());
    }

    public static void getProductDetail(String storeId, String productId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("productId", productId);
        HttpManager.requestApiSimple("dinner", "dinnerProductDetail",
                params, callback, new TypeToken<JsonInfo<MenuDetail>>() {
                }.getType());
    }

    public static void getProductList(int page, String storeId, String categoryId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("storeId", storeId);
        // storeId and categoryId go in without an emptiness check, unlike the optional keys in
        // getOrderCoupon and submitOrder.
        params.put("categoryId", categoryId);
        HttpManager.requestApiSimple("dinner", "dinnerProductList",
                params, callback, new TypeToken<JsonInfo<ArrayList<MenuBean>>>() {
                }.getType());
    }

    public static void getTable(String storeId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // There is no page argument, so this request is pinned to the first page of 20. Entries
        // beyond that page are never asked for by this method.
        params.put("page", "1");
        params.put("limit", "20");
        params.put("storeId", storeId);
        HttpManager.requestApiSimple("dinner", "dinnerTable",
                params, callback, new TypeToken<JsonInfo<DiancanData>>() {
                }.getType());
    }

    public static void getMyDinnerList(long dinnerTime, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // No page key is sent; the position in the list is carried only by dinnerTime as a decimal
        // string, so 12345 becomes "12345".
        params.put("dinnerTime", dinnerTime + "");
        params.put("limit", "20");
        HttpManager.requestApiSimple("dinner", "myDinnerList", params, callback,
                new TypeToken<JsonInfo<ArrayList<MyDiancanBean>>>() {
                }.getType());
    }

    public static void searchProduct(int page, String storeId, String productName, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("storeId", storeId);
        // productName is sent as given, with the same paging as getProductList, and both replies
        // parse into a list of MenuBean.
        params.put("productName", productName);
        HttpManager.requestApiSimple("dinner", "searchDinnerProduct", params, callback,
                new TypeToken<JsonInfo<ArrayList<MenuBean>>>() {
                }.getType());
    }

}
