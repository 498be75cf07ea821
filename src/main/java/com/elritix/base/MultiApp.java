/*
 * Application subclass that sets up crash reporting, the user database and push messaging at
 * launch, and turns copied share codes into in-app dialogs. An activity-start callback, gated by
 * BaseActivity's static foreground flag, schedules a delayed clipboard read. Text holding a code
 * between two ￥ signs is sent to GroupbuyApi, and the returned entity opens a group-buy or
 * shared-goods dialog activity over the top activity on the stack. Once a valid entity arrives for
 * a signed-in user, the clipboard is emptied so the same code is not handled again.
 */
package com.elritix.base;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.dbysmg.base.view.ActivityStack;
import com.dbysmg.base.view.BaseActivity;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.elritix.api.ApiCallback;
import com.elritix.api.GroupbuyApi;
import com.elritix.common.entity.JsonInfo;
import com.elritix.database.UserStoreManager;
import com.elritix.util.CommonUtils;
import com.elritix.groupbuy.GroupBuyDialogActivity;
import com.elritix.groupbuy.entity.GroupbuyShare;
import com.elritix.share.ShareGoodDialogActivity;
import app.log.Logger;

public class MultiApp extends Application {
    private static final String TAG = MultiApp.class.getSimpleName();
    /**
     * Set in onCreate; it stays null until then.
     */
    private static Context appContext = null;

    private void checkClipboardOnStart(Activity activity) {
        if (activity == null) return;
        // Only BaseActivity starts count, and only while the static isInForeground flag is set and
        // the status bar mode is 1.
        if (activity instanceof BaseActivity && BaseActivity.isInForeground) {
            if (((BaseActivity) activity).getStatusBarMode() == 1) {
                // Clearing the flag here allows one check each time the flag is set elsewhere, so
                // later starts skip the check.
                BaseActivity.isInForeground = false;
                // The Handler uses the looper of the thread running the lifecycle callback, and
                // the clipboard is read one second later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        checkClipboard();
                    }
                }, 1000L);
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void fetchAndShowShare(String value) {
        GroupbuyApi.getTgInfoByShareWord(value, new ApiCallback() {
            @Override
            public void onResult(boolean success, int errType, Object obj) {
                // The shared AppHelper dialog is closed whatever the outcome.
                AppHelper.dismissDialog();
                if (success) {
                    JsonInfo result = (JsonInfo) obj;
                    if (errType == 0) {
                        GroupbuyShare entity = (GroupbuyShare) result.getData();
                        if (entity == null) return;
                        // If no user ID is stored, the method returns before any dialog opens or
                        // the clipboard is cleared, so the code stays on the clipboard for a later
                        // check.
                        if (TextUtils.isEmpty(UserStoreManager.getUserId())) {
                            return;
                        }
                        Activity contextActivity = ActivityStack.getInstance().getTopActivity();
                        if (contextActivity == null) return;

                        Intent intent;
                        Bundle bundle = new Bundle();

                        // The entity travels as a JSON string under "entity" for the dialog
                        // activity to parse.
                        bundle.putString("entity", new Gson().toJson(entity));
                        // Types 1 and 2 open the group-buy dialog and 3 opens the shared-goods
                        // dialog; any other type opens nothing but still clears the clipboard
                        // below.
                        switch (entity.type) {
                            case 1:
                            case 2:
                                intent = new Intent(contextActivity, GroupBuyDialogActivity.class);
                                intent.putExtras(bundle);
                                contextActivity.startActivity(intent);
                                break;
                            case 3:
                                intent = new Intent(contextActivity, ShareGoodDialogActivity.class);
                                intent.putExtras(bundle);
                                contextActivity.startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // Replacing the clip with empty text stops the same code from matching on
                        // the next check.
                        ClipData clipData = ClipData.newPlainText(null, "");
                        clipboardManager.setPrimaryClip(clipData);
                    }
                }
            }
        });
    }

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Only start events are used; the other callbacks are left empty.
                checkClipboardOnStart(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void checkClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) return;

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipDescription clipDescription = clipData.getDescription();
            // Clips whose description label is exactly "share" are skipped; clips with no
            // description or no label are still read.
            if (clipDescription == null || clipDescription.getLabel() == null
                    || !"share".equals(clipDescription.getLabel().toString())) {
                // Only the first item of the clip is examined.
                CharSequence text = clipData.getItemAt(0).getText();
                if (text != null) {
                    // The non-greedy group stops at the first closing ￥, so for "a￥X1￥b￥Y2￥" the
                    // group holds X1.
                    String cid = CommonUtils.regexFind(text.toString(), "￥(.*?)￥");
                    if (!TextUtils.isEmpty(cid)) {
                        fetchAndShowShare(cid);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");

        // Stored first, so getAppContext returns a value for everything initialised after this
        // point.
        appContext = getApplicationContext();
        // 设置Bugly的appid
        CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", false);

        UserStoreManager.initDatabase();

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // Registered last, so clipboard checks begin only after the database and push setup above.
        registerLifecycleCallbacks();
    }
}
