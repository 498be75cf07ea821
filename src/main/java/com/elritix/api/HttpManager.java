/*
 * Sends form POSTs through an ApiService from HttpClient and delivers the parsed results to an
 * ApiCallback. requestApi addresses a module/controller/action path and requestApiSimple a
 * controller/action path. Both log the built URL, skip the request when checkNetwork reports no
 * connection, and pass the Observable to handleResponse. handleResponse reads and parses the body
 * with Gson on an IO thread. On the main thread it then either forces a re-login for codes 401 and
 * 402 or hands the JsonInfo to onResult(true, ...). Transport or parsing failures reach
 * onResult(false, -1, message).
 */
package com.elritix.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dbysmg.base.view.ActivityStack;
import com.google.gson.Gson;
import com.elritix.R;
import com.elritix.base.AppHelper;
import com.elritix.base.MultiApp;
import com.elritix.common.entity.JsonInfo;
import com.elritix.config.ApiUrlBuilder;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.main.UserMainActivity;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;

import app.log.DebugLog;

import io.reactivex.annotations.NonNull;

import java.lang.reflect.Type;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * 接口请求
 */

public class HttpManager {

    public static final void requestApi(String module, String controller, String action, Map<String, String> parameter, ApiCallback callback, Type type) {

        // The full URL is built only for the debug log; the request itself passes module,
        // controller, action and parameters separately.
        final String apiUrl = ApiUrlBuilder.buildUrl(module, controller, action, parameter);
        DebugLog.debug("HttpManager", apiUrl);

        //没有网络的情况
        if (callback != null && callback.checkNetwork()) {
            // checkNetwork has already shown the toast and called onNetworkError, so nothing is
            // sent and onResult is not called. A null callback skips this check entirely.
            return;
        }

        ApiService apiService = HttpClient.getInstance().createService(ApiService.class);
        Observable observable = apiService.postFormThreeParts(module, controller, action, parameter);
        handleResponse(observable, callback, type);
    }

    public static final void requestApiSimple(String controller, String action, Map<String, String> parameter, ApiCallback callback, Type type) {

        // The module is empty here, because this variant addresses only controller and action,
        // matching postFormTwoParts below.
        final String apiUrl = ApiUrlBuilder.buildUrl("", controller, action, parameter);
        DebugLog.debug("HttpManager", apiUrl);

        //没有网络的情况
        if (callback != null && callback.checkNetwork()) {
            return;
        }

        ApiService apiService = HttpClient.getInstance().createService(ApiService.class);
        Observable observable = apiService.postFormTwoParts(controller, action, parameter);
        handleResponse(observable, callback, type);
    }

    /**
     * The body is parsed on Schedulers.io and the result delivered on the Android main thread, so
     * callbacks may touch views. The raw Observable's items are treated as ResponseBody.
     */
    public static final void handleResponse(Observable observable, final ApiCallback callback, final Type type) {
        observable.subscribeOn(Schedulers.io())
            .map(new Function<ResponseBody, JsonInfo<?>>() {
                @Override
                public JsonInfo<?> apply(@NonNull ResponseBody responseBody) throws Exception {
                    // string() reads the whole body at once, and the body cannot be read a second
                    // time.
                    String response = responseBody.string();
                    DebugLog.debug("HttpManager", "HttpManager response : " + response);

                    // A new Gson parses the text with the caller's type, for example
                    // JsonInfo<ArrayList<HuanhuoItem>>. Malformed JSON throws here and is routed
                    // to the error consumer below.
                    return new Gson().fromJson(response, type);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<JsonInfo<?>>() {
                @Override
                public void accept(JsonInfo<?> jsonInfo) {

                    final int code = jsonInfo.getCode();
                    // 401登录失效, 402账户在别处登录
                    if (code == 401 || code == 402) {
                        // For 401 and 402 the loading dialog is closed and the callback is never
                        // invoked.
                        AppHelper.dismissDialog();

                        final String userId = UserStoreManager.getUserId();
                        // With no stored user id the method returns without clearing anything,
                        // navigating or showing a toast.
                        if (TextUtils.isEmpty(userId)) {
                            return;
                        }
                        // The user_id preference is cleared before any navigation.
                        PrefsHelper.getInstance().putString("user_id", "");

                        // Navigation needs a live Activity. If none is on the stack, the user id
                        // is still cleared, but no screen opens and no toast shows.
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        if (activity != null) {
                            //重新登录
                            final String shopId = PrefsHelper.getInstance().getString("merId");
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 2);

                            Intent intent;
                            // HomeActivity is opened when merId is empty, otherwise
                            // UserMainActivity; both receive the extra type = 2.
                            if (TextUtils.isEmpty(shopId)) {
                                intent = new Intent(activity, HomeActivity.class);
                            } else {
                                intent = new Intent(activity, UserMainActivity.class);
                            }
                            intent.putExtras(bundle);
                            activity.startActivity(intent);

                            // Chooses the toast text that matches 401 or 402.
                            String str = "";
                            if (code == 401) {
                                str = "登录失效，请重新登录";
                            } else if (code == 402) {
                                str = "您的帐号在别处登录，如非本人操作，请及时登录修改密码";
                            } else {
                                return;
                            }
                            ToastUtil.showToast(str);
                        }
                    } else {

                        // Every other code, including server error codes, reaches onResult with
                        // success true and the whole JsonInfo as the object, so callers must check
                        // the code themselves.
                        if (callback != null) {
                            callback.onResult(true, code, jsonInfo);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    DebugLog.error("HttpManager", "HttpManager error : " + throwable.getMessage());
                    if (callback != null) {
                        // For a network or parsing failure, object is the localized connect_error
                        // String rather than a JsonInfo, and code is -1.
                        callback.onResult(false, -1, MultiApp.getAppContext().getString(R.string.connect_error));
                    }
                }
            });
    }
}
