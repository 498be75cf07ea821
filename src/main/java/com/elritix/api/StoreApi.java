/*
 * Gathers the remaining app endpoints: version check, home and init data, merchant and store lists
 * and searches, collect and sort changes, evaluations, product lists, the message center, wallet
 * balance and lookup by store number. Calls go through HttpManager.requestApi with three path
 * names or requestApiSimple with two, each passing a TypeToken for the JsonInfo payload and an
 * ApiCallback for the result. Location reaches requests either as a "longitude,latitude" string
 * argument or from the "location_point" preference. Both forms are split on a comma into separate
 * longitude and latitude keys. getStoreInfo and listEvaluationByStore read the store id from
 * "shop_id" instead of taking it as an argument.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.common.entity.Verson;
import com.elritix.database.StoreBean;
import com.elritix.home.entity.DaoliuBean;
import com.elritix.home.entity.HomeData;
import com.elritix.home.entity.HomeInit;
import com.elritix.home.entity.HomeMoney;
import com.elritix.home.entity.HomeShouyiList;
import com.elritix.home.entity.HomeStoreData;
import com.elritix.home.entity.HomeStoreType;
import com.elritix.home.entity.StoreNearbyBean;
import com.elritix.main.entity.UserHomeData;
import com.elritix.mine.entity.HomeMsgData;
import com.elritix.mine.entity.MessageType;
import com.elritix.mine.entity.MineRecent;
import com.elritix.shop.entity.GoodItem;
import com.elritix.store.entity.EvaluateData;
import com.elritix.store.entity.StoreInfoBean;
import com.elritix.store.entity.StorelistBean;
import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreApi {

    /**
     * Sends an empty parameter map and expects a Verson payload.
     */
    public static void getNewVersion(ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApi("community", "sysappversion", "getNewVersionForSysApp", params,
                callback, new TypeToken<JsonInfo<Verson>>() {
                }.getType());
    }

    public static void getHome(String lonAndLat, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A non-empty lonAndLat must contain a comma, because index 1 is read. For example,
        // "120.5,30.2" sends longitude 120.5 and latitude 30.2, while null or "" sends no
        // coordinates.
        if (!TextUtils.isEmpty(lonAndLat)) {
            String[] lonLats = lonAndLat.split(",");
            params.put("longitude", lonLats[0]);
            params.put("latitude", lonLats[1]);
        }
        HttpManager.requestApi("community", "sysApp", "home", params, callback,
                new TypeToken<JsonInfo<HomeData>>() {
                }.getType());
    }

    public static void intoInit(String token, long adId, int sign, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // token is omitted when null or empty, but adId and type are always sent, so adId 0 still
        // goes out as "0" and sign goes out as type.
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }
        params.put("adId", adId + "");
        params.put("type", sign + "");
        HttpManager.requestApi("community", "sysApp", "intoInit", params, callback,
                new TypeToken<JsonInfo<HomeInit>>() {
                }.getType());
    }

    /**
     * Unlike getHome, the coordinates here are doubles and are always sent, even when they are
     * 0.0.
     */
    public static void moreMerchant(double longitude, double latitude, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("longitude", "" + longitude);
        params.put("latitude", "" + latitude);
        HttpManager.requestApi("community", "sysApp", "moreMerchant", params,
                callback, new TypeToken<JsonInfo<HomeData>>() {
                }.getType());
    }

    /**
     * Passes a fresh empty map, so the request has no parameters.
     */
    public static void getMerchantAndTypes(ApiCallback callback) {
        HttpManager.requestApi("community", "sysApp", "getMerchantAndTypes", new HashMap<>(),
                callback, new TypeToken<JsonInfo<ArrayList<HomeStoreType>>>() {
                }.getType());
    }

    public static void refreshDivert(ApiCallback callback) {
        // Goes through the two-name requestApiSimple path under "divert", like DivertApi, but
        // sends no store id.
        HttpManager.requestApiSimple("divert", "divertRefresh", new HashMap<>(), callback,
                new TypeToken<JsonInfo<ArrayList<DaoliuBean>>>() {
                }.getType());
    }

    public static void getMerchantByType(int page, String dictValue, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("dictValue", dictValue);
        HttpManager.requestApi("community", "sysApp", "getMerchantByType", params,
                callback, new TypeToken<JsonInfo<ArrayList<StoreBean>>>() {
                }.getType());
    }

    public static void getRevenueInfoList(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The page size here is 25, not the 20 used by the other paged calls in this class.
        params.put("limit", "25");
        HttpManager.requestApi("community", "sysApp", "revenueInfoList", params,
                callback, new TypeToken<JsonInfo<ArrayList<HomeShouyiList>>>() {
                }.getType());
    }

    public static void getStoreInfo(ApiCallback callback) {
        // The store id comes from preferences rather than an argument, so it follows whichever id
        // was saved under "shop_id" at call time.
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        HttpManager.requestApi("home", "page", "getStoreInfo", params, callback,
                new TypeToken<JsonInfo<StoreInfoBean>>() {
                }.getType());
    }

    public static void getHomePage(String storeId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A non-empty storeId wins. Only when it is null or empty is the saved "location_point"
        // used, and if that is also empty the request has no parameters.
        if (!TextUtils.isEmpty(storeId)) {
            params.put("storeId", storeId);
        } else {
            String location = PrefsHelper.getInstance().getStringWithDefault("location_point", null);
            if (!TextUtils.isEmpty(location)) {
                // The saved point has the same "longitude,latitude" form as lonAndLat elsewhere:
                // index 0 becomes longitude and index 1 becomes latitude.
                String[] strs = location.split(",");
                params.put("longitude", strs[0]);
                params.put("latitude", strs[1]);
            }
        }

        HttpManager.requestApi("home", "page", "getHomePageForApp",
                params, callback, new TypeToken<JsonInfo<UserHomeData>>() {
                }.getType());
    }

    public static void getRecentOrderList(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        // Goes through the two-name form under "sysPersonalCenter", as do the message center and
        // leave-message calls.
        HttpManager.requestApiSimple("sysPersonalCenter", "recentOrderList", params, callback,
                new TypeToken<JsonInfo<ArrayList<MineRecent>>>() {
                }.getType());
    }

    public static void changeMerchantCollect(String merId, int collect, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("merId", merId);//商家id
        // collect goes out as a decimal string under isCollect, and the reply is a StoreBean.
        params.put("isCollect", collect + "");
        HttpManager.requestApi("community", "sysApp", "changeMerchantCollect", params, callback,
                new TypeToken<JsonInfo<StoreBean>>() {
                }.getType());
    }

    public static void changeMerchantSort(String ids, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // ids goes unchanged under merIds; nothing here checks its format.
        params.put("merIds", ids);
        HttpManager.requestApi("community", "sysApp", "changeMerchantSort", params, callback,
                new TypeToken<JsonInfo<Object>>() {
                }.getType());
    }

    public static void searchMerchant(int page, String lonAndLat, String name, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // Location comes from the argument, not from preferences. merName is put in the map even
        // when null.
        if (!TextUtils.isEmpty(lonAndLat)) {
            String[] lonLats = lonAndLat.split(",");
            params.put("longitude", lonLats[0]);
            params.put("latitude", lonLats[1]);
        }
        params.put("merName", name);
        params.put("limit", "20");
        HttpManager.requestApi("community", "sysApp", "searchMerchant", params, callback,
                new TypeToken<JsonInfo<ArrayList<StoreNearbyBean>>>() {
                }.getType());
    }

    public static void listStores(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        // Location comes only from the "location_point" preference. If that is empty, only page
        // and limit are sent.
        String location = PrefsHelper.getInstance().getStringWithDefault("location_point", null);
        if (!TextUtils.isEmpty(location)) {
            String[] strs = location.split(",");
            params.put("longitude", strs[0]);
            params.put("latitude", strs[1]);
        }
        HttpManager.requestApi("home", "page", "listStores", params, callback,
                new TypeToken<JsonInfo<ArrayList<StorelistBean>>>() {
                }.getType());
    }

    public static void moreNearbyStore(int page, String lonAndLat, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // Same lonAndLat handling as searchMerchant and getHome, but with no name filter.
        if (!TextUtils.isEmpty(lonAndLat)) {
            String[] lonLats = lonAndLat.split(",");
            params.put("longitude", lonLats[0]);
            params.put("latitude", lonLats[1]);
        }
        params.put("limit", "20");
        HttpManager.requestApi("community", "sysApp", "moreNearbyStore", params, callback,
                new TypeToken<JsonInfo<ArrayList<StoreNearbyBean>>>() {
                }.getType());
    }

    public static void listEvaluationByStore(long time, int evaluateStore, ApiCallback callback) {
        String storeId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        // There is no page key; the list position is carried by evaluateTime. evaluateStore goes
        // out as a decimal string, so 1 becomes "1".
        params.put("evaluateTime", time + "");
        params.put("limit", "20");//列表每页大小
        params.put("evaluateStore", evaluateStore + "");
        params.put("storeId", storeId);//店铺ID
        HttpManager.requestApi("home", "page", "listEvaluationByStore", params,
                callback, new TypeToken<JsonInfo<EvaluateData>>() {
                }.getType());
    }

    public static void getProductAll(String storeId, int page, int orderBy, int isPri, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);//店铺id
        params.put("page", page + "");
        params.put("limit", "20");
        // orderBy is sent under sort and isPri under sortMode, both as decimal strings.
        params.put("sort", orderBy + "");
        params.put("sortMode", isPri + "");
        HttpManager.requestApi("community", "productinfo", "productAll", params,
                callback, new TypeToken<JsonInfo<ArrayList<GoodItem>>>() {
                }.getType());
    }

    public static void getSysMessageCenter(ApiCallback callback) {
        // Sends an empty map and expects a list of MessageType.
        HttpManager.requestApiSimple("sysPersonalCenter", "sysMessageCenter",
                new HashMap<>(), callback, new TypeToken<JsonInfo<ArrayList<MessageType>>>() {
                }.getType());
    }

    public static void getPublishLeaveMessageInfo(long time, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Like listEvaluationByStore, this call pages by a time value (createTime) with limit 20
        // and no page key.
        params.put("createTime", time + "");
        params.put("limit", "20");
        HttpManager.requestApiSimple("sysPersonalCenter", "sysPublishLeaveMessageInfo",
                params, callback, new TypeToken<JsonInfo<HomeMsgData>>() {
                }.getType());
    }

    public static void getWalletBalance(String merId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // A single merId argument is sent under the plural key merIds, and the reply is a list of
        // HomeMoney.
        params.put("merIds", merId);
        HttpManager.requestApi("community", "sysApp", "getWalletBalance",
                params, callback, new TypeToken<JsonInfo<ArrayList<HomeMoney>>>() {
                }.getType());
    }

    public static void getMerIdByNo(String storeNo, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // storeNo is sent under the key no, and the reply is a HomeStoreData payload.
        params.put("no", storeNo);
        HttpManager.requestApi("community", "sysApp", "getMerIdByNo",
                params, callback, new TypeToken<JsonInfo<HomeStoreData>>() {
                }.getType());
    }
}
