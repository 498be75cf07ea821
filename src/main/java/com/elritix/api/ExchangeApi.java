/*
 * Builds form parameter maps for the exchange-goods endpoints and sends each one through
 * HttpManager.requestApiSimple under the "exchangeGoods" controller. Each method returns at once,
 * and the parsed reply arrives later on the ApiCallback. Every call passes a Gson TypeToken type,
 * so the body is parsed into a JsonInfo that wraps the expected entity or list. Paged calls fix
 * the limit at "20"; the two leave-list calls send a leaveTime value instead of a page number.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.huanhuo.entity.CategoryParent;
import com.elritix.huanhuo.entity.HuanhuoDetail;
import com.elritix.huanhuo.entity.HuanhuoItem;
import com.elritix.huanhuo.entity.HuanhuoLeave;
import com.elritix.huanhuo.entity.HuanhuoLeaveChild;
import com.elritix.huanhuo.entity.HuanhuoLimit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 换货
 */
public class ExchangeApi {

    /**
     * Sends the city name and the city code; the reply data is parsed as a plain String.
     */
    public static void changeCity(String cityName, String code, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("cityName", cityName);
        params.put("cityCode", code);

        Type type = new TypeToken<JsonInfo<String>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "changeCity", params, apiCallback, type);
    }

    /**
     * Sends an empty parameter map; the reply is parsed as a list of CategoryParent.
     */
    public static void getCategoryAll(ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();

        Type type = new TypeToken<JsonInfo<ArrayList<CategoryParent>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "exchangeCategoryAll", params, apiCallback, type);
    }

    /**
     * Sends the product id with a fixed limit of 20, and the reply is parsed as a single
     * HuanhuoDetail.
     */
    public static void getProductDetail(String productId, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", productId);
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<HuanhuoDetail>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "exchangeProductDetail", params, apiCallback, type);
    }

    /**
     * Integer arguments go out as decimal strings, so page 2 becomes "2"; chatType is sent as
     * categoryId and secondType as categoryType.
     */
    public static void getProductList(int page, String regionId, int chatType, int secondType, int type, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("regionId", regionId);
        params.put("categoryId", chatType + "");
        params.put("categoryType", secondType + "");
        params.put("type", type + "");

        Type listType = new TypeToken<JsonInfo<ArrayList<HuanhuoItem>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "exchangeProductListNew", params, apiCallback, listType);
    }

    /**
     * Posts to the lowerShelf action with only the product id; the reply data parses as a String.
     */
    public static void takeDownProduct(String productId, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", productId);

        Type type = new TypeToken<JsonInfo<String>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "lowerShelf", params, apiCallback, type);
    }

    /**
     * Pages through the myPublishProductList action at 20 items per page, and each page is parsed
     * into a list of HuanhuoItem.
     */
    public static void getMyPublishList(int page, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<ArrayList<HuanhuoItem>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "myPublishProductList", params, apiCallback, type);
    }

    /**
     * Pages by time rather than by page number: the long leaveTime goes out as its decimal string
     * with limit 20, and the reply is parsed as a list of HuanhuoLeaveChild.
     */
    public static void getPublishLeaveList(String publishInfoId, long leaveTime, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", publishInfoId);
        params.put("leaveTime", leaveTime + "");
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<ArrayList<HuanhuoLeaveChild>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "publishLeaveInfoList", params, apiCallback, type);
    }

    public static void getPublishLimit(ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();

        Type type = new TypeToken<JsonInfo<HuanhuoLimit>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "publishLimit", params, apiCallback, type);
    }

    /**
     * searchTitle is sent under the "id" key, together with page and limit 20.
     */
    public static void getMatchingList(String searchTitle, int page, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", searchTitle);
        params.put("page", page + "");
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<ArrayList<HuanhuoItem>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "publishMatching", params, apiCallback, type);
    }

    /**
     * The set of fields sent depends on publishType, and the optional id and productDesc go out
     * only when they are non-empty.
     */
    public static void publishProduct(String id, int publishType, int categoryId,
          String productName, String productPackage, int productNum,
          String productTotalPrice, String productImgs, int transactionType, String saleAmount,
          String publishExplain, String publishCityCode, String contactName,
          String contactPhone, String productDesc, ApiCallback apiCallback) {

        Map<String, String> params = new HashMap<>();

        // A null or empty id posts the request without an "id" key.
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        params.put("publishType", publishType + "");
        params.put("categoryId", categoryId + "");
        params.put("productName", productName);
        params.put("productPackage", productPackage);
        params.put("productNum", productNum + "");
        // publishType 1 adds price, images, transaction type and sale amount. Type 3 adds only the
        // images. Any other type sends none of these four.
        if (publishType == 1) {
            params.put("productTotalPrice", productTotalPrice);
            params.put("productImgs", productImgs);
            params.put("transactionType", transactionType + "");
            params.put("saleAmount", saleAmount + "");
        } else if (publishType == 3) {
            params.put("productImgs", productImgs);
        }
        params.put("publishExplain", publishExplain);
        params.put("publishCityCode", publishCityCode);
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        // productDesc is left out when it is null or empty.
        if (!TextUtils.isEmpty(productDesc)) {
            params.put("productDesc", productDesc);
        }

        Type type = new TypeToken<JsonInfo<String>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "publishProduct", params, apiCallback, type);
    }

    /**
     * Works like getPublishLeaveList, but the id goes under publishInfoId and the reply is parsed
     * as a list of HuanhuoLeave.
     */
    public static void getSuperiorLeaveList(String publishInfoId, long leaveTime, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("publishInfoId", publishInfoId);
        params.put("leaveTime", leaveTime + "");
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<ArrayList<HuanhuoLeave>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "publishSuperiorLeaveInfoList", params, apiCallback, type);
    }

    /**
     * The search text goes out as productName, and results come back 20 per page as HuanhuoItem.
     */
    public static void searchPublishInfo(int page, String searchStr, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("productName", searchStr);
        params.put("page", page + "");
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<ArrayList<HuanhuoItem>>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "searchPublishInfo", params, apiCallback, type);
    }


    /**
     * superiorId and replyId are added only when id and toUserId are non-empty. If both are empty,
     * only publishInfoId and leaveContent are sent.
     */
    public static void writeLeave(String publishInfoId, String id, String toUserId, String leaveContent, ApiCallback apiCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("publishInfoId", publishInfoId);

        if (!TextUtils.isEmpty(id)) {
            params.put("superiorId", id);
        }
        if (!TextUtils.isEmpty(toUserId)) {
            params.put("replyId", toUserId);
        }
        params.put("leaveContent", leaveContent);

        // The reply data is parsed as a generic Object inside JsonInfo.
        Type type = new TypeToken<JsonInfo<Object>>(){}.getType();
        HttpManager.requestApiSimple("exchangeGoods", "writeLeave", params, apiCallback, type);
    }
}
