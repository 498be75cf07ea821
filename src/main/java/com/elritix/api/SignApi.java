/*
 * Wraps the sign-in endpoints under community/sysAppSign. These cover fetching sign data and ad
 * info, submitting a sign-in, an ad word or an ad video, and paging through records and rankings.
 * Each goes through HttpManager.requestApi with a Gson type for its JsonInfo reply. No method here
 * reads preferences; each form holds only the given arguments.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.point.entity.PointRanking;
import com.elritix.point.entity.SignAd;
import com.elritix.point.entity.SignData;
import com.elritix.point.entity.SignRecord;
import com.elritix.point.entity.SignResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SignApi {
    /**
     * Sends an empty form, so the request is defined by the path alone; submitSign does the same.
     */
    public static void getSignData(ApiCallback callback) {
        HttpManager.requestApi("community", "sysAppSign", "index", new HashMap<>(), callback, new TypeToken<JsonInfo<SignData>>() {
        }.getType());
    }

    public static void getSignAdInfo(String id, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpManager.requestApi("community", "sysAppSign", "signAdInfo", params, callback, new TypeToken<JsonInfo<SignAd>>() {
        }.getType());
    }

    /**
     * The user's text goes into the form under the name word, next to the ad id.
     */
    public static void submitSignAd(String id, String inputDesc, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("word", inputDesc);
        HttpManager.requestApi("community", "sysAppSign", "submitSignAd", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    /**
     * Sends only the ad id, with no word field, and parses the reply's data as a String.
     */
    public static void submitSignAdVideo(String id, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpManager.requestApi("community", "sysAppSign", "submitSignAdVideo", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    public static void submitSign(ApiCallback callback) {
        HttpManager.requestApi("community", "sysAppSign", "submitSign", new HashMap<>(), callback, new TypeToken<JsonInfo<SignResult>>() {
        }.getType());
    }

    /**
     * Both paged lists here send the page as text with a fixed limit of 20; page 3 sends page="3"
     * and limit="20".
     */
    public static void getSignRecordList(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        HttpManager.requestApi("community", "sysAppSign", "signRecordList", params, callback, new TypeToken<JsonInfo<ArrayList<SignRecord>>>() {
        }.getType());
    }

    public static void getRankingList(int page, ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        HttpManager.requestApi("community", "sysAppSign", "rankingList", params, callback, new TypeToken<JsonInfo<ArrayList<PointRanking>>>() {
        }.getType());
    }
}
