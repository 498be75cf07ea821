/*
 * Wraps the register-order endpoints under module "community" and controller "registerOrder"
 * through HttpManager.requestApi. The caller passes the shop id, which is sent as storeId, instead
 * of it being read from preferences.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.jicun.entity.JicunData;
import com.elritix.jicun.entity.JicunRecord;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 记存
 */
public class RegisterOrderApi {


    /**
     * Asks for page 1 with limit 1000 in a single request, so this call does no paging.
     */
    public static void getMyRegisterInfo(String shopId, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("page", "1");
        params.put("limit", "1000");

        Type type = new TypeToken<JsonInfo<JicunData>>() {}.getType();
        HttpManager.requestApi("community", "registerOrder", "selectMyRegisterInfo", params, listener, type);
    }

    /**
     * Sends no type or time value; the reply is parsed as JicunRecord.
     */
    public static void getRegisterRecord(String shopId, String productId, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("productId", productId);
        params.put("limit", "20");

        Type type = new TypeToken<JsonInfo<JicunRecord>>() {}.getType();
        HttpManager.requestApi("community", "registerOrder", "selectRegisterRecord", params, listener, type);
    }

    /**
     * type goes out as registerType and changgoeTime as registerTime, both as decimal strings; the
     * reply is parsed as the same JicunRecord type as getRegisterRecord.
     */
    public static void getRegisterRecordPage(String shopId, String productId, int type, long changgoeTime, ApiCallback listener) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("productId", productId);
        params.put("registerType", type + "");
        params.put("registerTime", changgoeTime + "");
        params.put("limit", "20");

        Type typeLowerBean = new TypeToken<JsonInfo<JicunRecord>>() {}.getType();
        HttpManager.requestApi("community", "registerOrder", "selectRegisterRecordPage", params, listener, typeLowerBean);
    }

}
