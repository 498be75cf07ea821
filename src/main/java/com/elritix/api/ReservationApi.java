/*
 * Builds reservation requests and sends each through HttpManager.requestApi under "my" and
 * "reservation", naming only the action. Each method makes a new parameter map, writes numbers as
 * decimal strings, and passes a TypeToken type for the expected JsonInfo payload. Methods that
 * scope to a store read "shop_id" from PrefsHelper at call time. Some optional text fields are
 * added only when TextUtils.isEmpty is false, so null and "" both leave the key out.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.MyYuyueBean;
import com.elritix.mine.entity.YuyueDetailData;
import com.elritix.mine.entity.YuyueEvaData;
import com.elritix.util.PrefsHelper;
import com.elritix.yuyue.entity.YuyueData;
import com.elritix.yuyue.entity.YuyueDetail;
import com.elritix.yuyue.entity.YuyueItem;
import com.elritix.yuyue.entity.YuyueSuccess;
import com.elritix.yuyue.entity.YuyueTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Has no fields; every member is a static method that builds and sends one request.
 */
public class ReservationApi {
    //预约取消请求
    public static void cancelReservation(String reservationNo, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The reservation number is the only key sent. The payload is typed as Object.
        params.put("reservationNo", reservationNo);
        HttpManager.requestApi("my", "reservation", "cancelReservation", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    //预约评价
    public static void commitEvaluationReservation(String reservationNo, int evaluateStore, int evaluateEmployee, String evaluateContent, String evaluateImgs, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("reservationNo", reservationNo);
        // Both ratings are ints sent as decimal text, for example 5 becomes "5". No range check is
        // made here.
        params.put("evaluateStore", "" + evaluateStore);
        params.put("evaluateEmployee", "" + evaluateEmployee);
        // The content and image fields are each left out when null or "", so a rating-only
        // evaluation sends three keys.
        if (!TextUtils.isEmpty(evaluateContent)) {
            params.put("evaluateContent", evaluateContent);
        }
        if (!TextUtils.isEmpty(evaluateImgs)) {
            params.put("evaluateImgs", evaluateImgs);
        }
        HttpManager.requestApi("my", "reservation", "commitEvaluationReservation", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    //预约评价页面
    public static void evaluationReservationPage(String reservationNo, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Keyed by reservationNo like the cancel and detail calls, but it expects YuyueEvaData.
        params.put("reservationNo", reservationNo);
        HttpManager.requestApi("my", "reservation", "evaluationReservationPage", params, callback, new TypeToken<JsonInfo<YuyueEvaData>>() {
        }.getType());
    }

    // 获取预约日程数据
    public static void getReservationDateTime(String yearAndMonth, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        // yearAndMonth is passed through unformatted. The action name adds a ForApp suffix that
        // the method name lacks.
        params.put("yearAndMonth", yearAndMonth); // 年月
        HttpManager.requestApi("my", "reservation", "getReservationDateTimeForApp", params, callback, new TypeToken<JsonInfo<YuyueData>>() {
        }.getType());
    }

    //预约须知
    public static void getReservationNotice(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends no parameters and expects a plain String payload.
        HttpManager.requestApi("my", "reservation", "getReservationNoticeForApp", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    //根据服务项目Id获取预约项目详情
    public static void getReservationProductDetail(String productId, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("productId", productId);
        // The storeId comes from the saved shop id, so the detail is scoped to the current shop.
        params.put("storeId", shopId);
        HttpManager.requestApi("my", "reservation", "getReservationProductDetail", params, callback, new TypeToken<JsonInfo<YuyueDetail>>() {
        }.getType());
    }

    // 获取选择的日程对应的具体时间列表数据
    public static void getReservationTimeOfDate(int reservationCalendarId, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        // The int calendar id is sent as decimal text. The result is a list of YuyueTime.
        params.put("reservationCalendarId", "" + reservationCalendarId); //日程Id
        HttpManager.requestApi("my", "reservation", "getReservationTimeOfDateForApp", params, callback, new TypeToken<JsonInfo<ArrayList<YuyueTime>>>() {
        }.getType());
    }

    //app 获取预约订单生成信息
    public static void getSaveReservation(String reservationNo, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Reads the created reservation back by its number and expects YuyueSuccess.
        params.put("reservationNo", reservationNo);
        HttpManager.requestApi("my", "reservation", "getSaveReservationForApp", params, callback, new TypeToken<JsonInfo<YuyueSuccess>>() {
        }.getType());
    }

    //app 预约我的列表
    public static void listReservationOrder(int reservationStatus, long createTime, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Pages by createTime together with a status filter. The limit is built from the int 20.
        params.put("createTime", "" + createTime);
        params.put("limit", "" + 20);
        params.put("reservationStatus", "" + reservationStatus);
        HttpManager.requestApi("my", "reservation", "listReservationOrder", params, callback, new TypeToken<JsonInfo<ArrayList<MyYuyueBean>>>() {
        }.getType());
    }

    //app 预约项目列表
    public static void listServiceItem(int page, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        // Uses page-number paging, scoped to the saved storeId.
        params.put("page", "" + page);
        params.put("limit", "" + 20);
        HttpManager.requestApi("my", "reservation", "listServiceItemForApp", params, callback, new TypeToken<JsonInfo<ArrayList<YuyueItem>>>() {
        }.getType());
    }

    //预约订单详情
    public static void reservationOrderDetail(String reservationNo, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("reservationNo", reservationNo);
        HttpManager.requestApi("my", "reservation", "reservationOrderDetail", params, callback, new TypeToken<JsonInfo<YuyueDetailData>>() {
        }.getType());
    }

    //提交预约
    public static void saveReservation(String productId, long reservationTime, String phone, String leaveMessage, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        params.put("productId", productId);
        // The long time value is sent in decimal with no unit conversion. The payload is a String.
        params.put("reservationTime", "" + reservationTime);
        params.put("phone", phone);
        //非必填 ,leaveMessage
        if (!TextUtils.isEmpty(leaveMessage)) {
            params.put("leaveMessage", leaveMessage);
        }
        HttpManager.requestApi("my", "reservation", "saveReservationForApp", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    //app 选择预约项目
    public static void selectReservationProduct(int page, String productName, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "" + 20);
        params.put("storeId", shopId);
        // productName is put even when null or empty, unlike leaveMessage in saveReservation.
        params.put("productName", productName);//服务项目名称
        HttpManager.requestApi("my", "reservation", "selectReservationProduct", params, callback, new TypeToken<JsonInfo<ArrayList<YuyueItem>>>() {
        }.getType());
    }
}
