/*
 * Wraps the cart endpoints under "community" and "shopcart": add, delete, list, check-state change
 * and quantity change. addShopCart, getShopCartList and updateNumber read the store id saved under
 * "shop_id" in PrefsHelper at call time, while the delete and check-state calls work only on cart
 * ids. Activity ids are sent only when non-empty. Each request names a TypeToken so the reply is
 * parsed as JsonInfo of the given type.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.cart.entity.CartIData;
import com.elritix.common.entity.JsonInfo;
import com.elritix.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class ShopCartApi {

    /**
     * productLimitNumber goes out as a decimal string, and the reply is an Integer payload.
     */
    public static void addShopCart(String productId, int productLimitNumber, String aId, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        params.put("productId", productId);
        params.put("productLimitNumber", productLimitNumber + "");
        // A null or empty aId leaves activityId out of the request entirely.
        if (!TextUtils.isEmpty(aId)) {
            params.put("activityId", aId);
        }
        HttpManager.requestApi("community", "shopcart", "addShopCart", params,
                callback, new TypeToken<JsonInfo<Integer>>() {
                }.getType());
    }

    /**
     * shopCartIds is passed as-is; nothing here checks its format. The reply type is a plain
     * Object.
     */
    public static void deleteShopCart(String shopCartIds, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopCartIds", shopCartIds);
        HttpManager.requestApi("community", "shopcart", "delete", params,
                callback, new TypeToken<JsonInfo<Object>>() {
                }.getType());
    }

    public static void getShopCartList(ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        // Only this method replaces a missing store id: null becomes "", so the map holds an empty
        // string instead of null.
        if (storeId == null) {
            storeId = "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        HttpManager.requestApi("community", "shopcart", "list", params,
                callback, new TypeToken<JsonInfo<CartIData>>() {
                }.getType());
    }

    /**
     * ids goes under shopCartIds, the same key deleteShopCart uses, and isCheck is sent as status.
     */
    public static void updateIsCheck(String ids, int isCheck, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("shopCartIds", ids);
        params.put("status", isCheck + "");
        HttpManager.requestApi("community", "shopcart", "updateIsCheck", params,
                callback, new TypeToken<JsonInfo<Object>>() {
                }.getType());
    }

    public static void updateNumber(String shopCartId, String productId, String aId, int updateStatus, int productLimitNumber, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        // Unlike getShopCartList, a null store id is not replaced here and goes into the map as
        // returned.
        params.put("storeId", storeId);
        params.put("shopCartId", shopCartId);
        // updateStatus is sent under status, and the reply is an Integer payload as in
        // addShopCart.
        params.put("status", updateStatus + "");
        params.put("productLimitNumber", productLimitNumber + "");
        params.put("productId", productId);
        if (!TextUtils.isEmpty(aId)) {
            params.put("activityId", aId);
        }
        HttpManager.requestApi("community", "shopcart", "updateNumber", params,
                callback, new TypeToken<JsonInfo<Integer>>() {
                }.getType());
    }
}
