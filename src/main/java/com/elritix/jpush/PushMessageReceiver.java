/*
 * Handles push SDK callbacks. Several only log, and the tag, alias and mobile-number results go to
 * PushResultHandler before the superclass runs. A custom message is parsed into a MessageEntity,
 * posted on EventBus and, when flagged, shown in NotificationDialogActivity. Tapping a
 * notification opens HomeActivity or UserMainActivity depending on whether "merId" is stored, or
 * SplashActivity when ActivityStack is empty. When activities exist, the top one of ActivityStack
 * is used as the context for starting screens.
 */
package com.elritix.jpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.dbysmg.base.view.ActivityStack;
import com.google.gson.Gson;
import com.elritix.SplashActivity;
import com.elritix.database.UserStoreManager;
import com.elritix.util.PrefsHelper;
import com.elritix.home.HomeActivity;
import com.elritix.jpush.entity.MessageEntity;
import com.elritix.main.UserMainActivity;

import org.greenrobot.eventbus.EventBus;

public class PushMessageReceiver extends JPushMessageReceiver {
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Logs the raw message, then parses and dispatches it through showCustomMessage.
        Log.e("PushMessageReceiver", "[onMessage] " + customMessage);
        showCustomMessage(customMessage);
    }

    /**
     * 通知消息
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.e("PushMessageReceiver", "[onNotifyMessageArrived] " + notificationMessage);
    }

    /**
     * 通知消息被点击回调
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.e("PushMessageReceiver", "[onNotifyMessageOpened] " + notificationMessage);
        //打开自定义的Activity
        if (TextUtils.isEmpty(UserStoreManager.getUserId())) {
            return;
        }
        // When ActivityStack holds activities, the top one starts the next screen; a null top
        // activity means nothing opens at all.
        if (ActivityStack.getInstance().size() > 0) {
            Activity act = ActivityStack.getInstance().getTopActivity();
            if (act != null) {
                // An empty or missing "merId" preference selects HomeActivity; any stored value
                // selects UserMainActivity with a "type" extra of 3.
                if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("merId"))) {
                    //buyer模式
                    Intent buyerIntent = new Intent(act, HomeActivity.class);
                    act.startActivity(buyerIntent);
                } else {
                    //Business模式
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 3);
                    Intent intent = new Intent(act, UserMainActivity.class);
                    intent.putExtras(bundle);
                    act.startActivity(intent);
                }
            }
        } else {
            // The receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
            // start SplashActivity from it.
            Intent premiersIntent = new Intent(context, SplashActivity.class);
            premiersIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(premiersIntent);
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击了通知栏按钮");
        Bundle bundle = intent.getExtras();
        String nActionExtra = bundle.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            Log.d("PushMessageReceiver", "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
            return;
        }
        // The branches only log which of the three known extras arrived; none starts a screen or
        // changes state.
        if (nActionExtra.equals("my_extra1")) {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            Log.e("PushMessageReceiver", "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onRegister(Context context, String s) {
        Log.e("PushMessageReceiver", "[onRegister] " + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        Log.e("PushMessageReceiver", "[onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e("PushMessageReceiver", "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Each operator-result callback hands the JPushMessage to PushResultHandler first and then
        // lets the superclass run its default handling.
        PushResultHandler.getInstance().handleTagResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultHandler.getInstance().handleTagCheckResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultHandler.getInstance().handleAliasResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        PushResultHandler.getInstance().handleMobileNumberResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.e("PushMessageReceiver", "[onNotifyMessageDismiss] " + notificationMessage);
    }


    /**
     * Requires an activity on ActivityStack; with none, the custom message is dropped without
     * being parsed or posted.
     */
    private void showCustomMessage(CustomMessage customMessage) {
        if (ActivityStack.getInstance().size() > 0) {
            Activity act = ActivityStack.getInstance().getTopActivity();
            if (act == null) {
                return;
            }
            String msg = customMessage.message;
            if (!TextUtils.isEmpty(msg)) {
                try {
                    // The message body is parsed as JSON for MessageEntity. Any parse error, or a
                    // null result whose field writes then throw, lands in the catch, and the
                    // message is dropped.
                    MessageEntity entity = new Gson().fromJson(msg, MessageEntity.class);
                    // contentType comes from the SDK message rather than the JSON, and allMsgCount
                    // is set to 1 for each arrival.
                    entity.contentType = customMessage.contentType;
                    entity.allMsgCount = 1;

                    // Posted before the popup check, so subscribers see every parsed message,
                    // whether it pops up or not.
                    EventBus.getDefault().post(entity);

                    // Only isPopUp == 1 opens NotificationDialogActivity; the entity travels as
                    // the "entity" extra that the activity reads.
                    if (entity.isPopUp == 1) {
                        Intent intent = new Intent(act, NotificationDialogActivity.class);
                        intent.putExtra("entity", entity);
                        act.startActivity(intent);
                    }
                } catch (Exception e) {
                    // ignore parse failed
                }
            }
        }
    }
}
