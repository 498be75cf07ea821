/*
 * Wraps the invitation and contribution endpoints under module "homePage" and controller
 * "myInvitation" through HttpManager.requestApi. Every method except saveInvitationInfo adds
 * storeId from the "shop_id" preference, read at call time. There are two paging styles.
 * contributionDetailsPage continues from a consumeTime value, while the leaderboard and
 * redemptionRecordPage use a page number. All three send limit 20.
 */
package com.elritix.api;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.invite.entity.DevoteDetail;
import com.elritix.invite.entity.DevoteDetailItem;
import com.elritix.invite.entity.DevotePointBean;
import com.elritix.invite.entity.InviteDetail;
import com.elritix.invite.entity.RecordData;
import com.elritix.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 邀请
 */
public class InviteApi {


    /**
     * Sends only the user id, limit 20 and storeId, with no consumeTime or page. The reply is
     * parsed as one DevoteDetail object, not a list.
     */
    public static void getContributionDetails(String recommendationUserId, ApiCallback listener) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("recommendationUserId", recommendationUserId);
        params.put("limit", "20");
        params.put("storeId", shopId);

        Type type = new TypeToken<JsonInfo<DevoteDetail>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "contributionDetails", params, listener, type);
    }

    /**
     * consumeTime goes out as its decimal string, and the reply is parsed as a bare list of
     * DevoteDetailItem.
     */
    public static void getContributionDetailsPage(String recommendationUserId, long consumeTime, ApiCallback listener) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("recommendationUserId", recommendationUserId);
        params.put("consumeTime", consumeTime + "");
        params.put("limit", "20");
        params.put("storeId", shopId);

        Type listType = new TypeToken<JsonInfo<ArrayList<DevoteDetailItem>>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "contributionDetailsPage", params, listener, listType);
    }

    /**
     * Sends only storeId; the reply is parsed as InviteDetail.
     */
    public static void getMyInvitation(ApiCallback listener) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);

        Type type = new TypeToken<JsonInfo<InviteDetail>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "getMyInvitation", params, listener, type);
    }

    /**
     * changgoeDate is sent under contributionDate, and each page is parsed as a list of
     * DevotePointBean.
     */
    public static void getLeaderboard(int changgoeDate, int page, ApiCallback listener) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("contributionDate", changgoeDate + "");
        params.put("page", page + "");
        params.put("limit", "20");
        params.put("storeId", shopId);

        Type listType = new TypeToken<JsonInfo<ArrayList<DevotePointBean>>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "leaderboardList", params, listener, listType);
    }

    /**
     * Sends only limit and storeId. getRedemptionRecordPage adds page and dateStatus and parses
     * into the same RecordData type.
     */
    public static void getRedemptionRecord(ApiCallback listener) {

        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("limit", "20");
        params.put("storeId", shopId);
        Type type = new TypeToken<JsonInfo<RecordData>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "redemptionRecord", params, listener, type);
    }

    /**
     * Here changgoeDate is sent under dateStatus, not under contributionDate as in getLeaderboard.
     */
    public static void getRedemptionRecordPage(int page, int changgoeDate, ApiCallback listener) {
        final String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("dateStatus", changgoeDate + "");
        params.put("limit", "20");
        params.put("storeId", shopId);
        Type type = new TypeToken<JsonInfo<RecordData>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "redemptionRecordPage", params, listener, type);
    }

    /**
     * The only call in this class without storeId; like getMyInvitation, its reply is parsed as
     * InviteDetail.
     */
    public static void saveInvitationInfo(String recommendInvitationCode, ApiCallback listener) {

        Map<String, String> params = new HashMap<>();
        params.put("recommendInvitationCode", recommendInvitationCode);

        Type type = new TypeToken<JsonInfo<InviteDetail>>() {}.getType();
        HttpManager.requestApi("homePage", "myInvitation", "saveInvitationInfo", params, listener, type);
    }
}
