/*
 * Looks up a scanned code word through two sibling endpoints under scanCode, merchantHome and
 * dinner. Both send the same single codeWord field via HttpManager.requestApiSimple and parse the
 * same ScanCodeResult type; they differ only in the endpoint name.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.diancan.entity.ScanCodeResult;

import java.util.HashMap;
import java.util.Map;

public class ScanCodeApi {
    public static void getMerchantHome(String codeWord, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("codeWord", codeWord);
        HttpManager.requestApiSimple("scanCode", "merchantHome", params, callback, new TypeToken<JsonInfo<ScanCodeResult>>() {
        }.getType());
    }

    public static void getDinner(String codeWord, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("codeWord", codeWord);
        HttpManager.requestApiSimple("scanCode", "dinner", params, callback, new TypeToken<JsonInfo<ScanCodeResult>>() {
        }.getType());
    }
}
