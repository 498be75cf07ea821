/*
 * Builds request parameters for three business endpoints and hands them to
 * HttpManager.requestApiSimple with a group name and an action name. Each call also passes a Gson
 * TypeToken so the reply is read as JsonInfo wrapping the listed payload type. Results reach the
 * caller only through the supplied ApiCallback.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.business.entity.BusinessBean;
import com.elritix.business.entity.BusinessNews;
import com.elritix.business.entity.BusinessType;
import com.elritix.common.entity.JsonInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BusinessApi {

    public static void getBusinessNews(int page, int typeId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Page numbers go out as decimal strings with a fixed page size of 20; page 3 sends page=3
        // and limit=20.
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("type", typeId + "");
        HttpManager.requestApiSimple("business", "businessInfos",
                params, callback, new TypeToken<JsonInfo<ArrayList<BusinessNews>>>() {
                }.getType());
    }

    public static void getVideoClassify(ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApiSimple("business", "getVideoClassify", params, callback,
                new TypeToken<JsonInfo<ArrayList<BusinessType>>>() {
                }.getType());
    }

    /**
     * typeId is a String here but an int in getBusinessNews, and it is put in the map without any
     * emptiness check.
     */
    public static void getVideos(int page, String typeId, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("typeId", typeId);
        HttpManager.requestApiSimple("business", "getVideos", params, callback,
                new TypeToken<JsonInfo<ArrayList<BusinessBean>>>() {
                }.getType());
    }
}
