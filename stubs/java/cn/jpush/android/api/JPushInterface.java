package cn.jpush.android.api;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import cn.jpush.android.service.JPushMessageReceiver;

/**
 * Stand-in for JPush for Android's cn.jpush.android.api.JPushInterface (the JPush SDK is not served).
 * It holds no push channel: deliverMessage/deliverNotificationOpened hand an event to the
 * JPushMessageReceiver the manifest registers, as the SDK does on a device, and alias calls answer
 * through onAliasOperatorResult.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushMessage result = new JPushMessage(sequence, alias);
        post(context, r -> r.onAliasOperatorResult(context, result));
    }

    public static void deleteAlias(Context context, int sequence) {
        JPushMessage result = new JPushMessage(sequence, null);
        post(context, r -> r.onAliasOperatorResult(context, result));
    }

    public static void deliverMessage(Context context, CustomMessage message) {
        deliver(context, r -> r.onMessage(context, message));
    }

    public static void deliverNotificationOpened(Context context, NotificationMessage message) {
        deliver(context, r -> {
            r.onNotifyMessageArrived(context, message);
            r.onNotifyMessageOpened(context, message);
        });
    }

    private static void post(Context context, Consumer<JPushMessageReceiver> hook) {
        new Handler(Looper.getMainLooper()).post(() -> deliver(context, hook));
    }

    /** Calls the hook on a new instance of each JPushMessageReceiver the manifest declares. */
    private static void deliver(Context context, Consumer<JPushMessageReceiver> hook) {
        ActivityInfo[] receivers;
        try {
            receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS).receivers;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        for (ActivityInfo info : receivers == null ? new ActivityInfo[0] : receivers) {
            try {
                Class<?> type = Class.forName(info.name);
                if (JPushMessageReceiver.class.isAssignableFrom(type)) {
                    hook.accept((JPushMessageReceiver) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                // a receiver left out of the build
            }
        }
    }
}
