/*
 * Static helpers used across screens: they complete relative server paths into full URLs, check
 * whether WeChat is installed, open HomeActivity after saving merchant, shop and item IDs to
 * PrefsHelper, and manage one app-wide loading dialog. The open* methods write the preferences
 * before starting the activity, so HomeActivity can read them when it starts. The static dialog is
 * shared by showDialog and dismissDialog, and other classes such as MultiApp close it through
 * dismissDialog.
 */
package com.elritix.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.dialog.CancelCallback;
import app.dialog.DialogUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elritix.util.PrefsHelper;
import com.elritix.home.HomeActivity;

public class AppHelper {
    /**
     * Holds at most one tracked dialog; showDialog replaces it and dismissDialog clears it.
     */
    protected static Dialog dialog;

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Nulling the field makes a second call a no-op.
            dialog = null;
        }
    }

    public static String getImageUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // Any value starting with "http", including "https", is kept as it is; otherwise the fixed
        // host prefix is prepended with no separator, so "/img/a.png" gains the prefix directly
        // and "img/a.png" is appended without a slash.
        return url.startsWith("http") ? url:("http://cdn.example" + url);
    }

    public static String getAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) return "";
        return url.startsWith("http") ? url:("http://cdn.example" + url);
    }

    public static String getMediaUrl(String url) {
        // Unlike the two helpers above, empty or null input comes back unchanged rather than as
        // "", and rtmp stream addresses also skip the prefix.
        if (TextUtils.isEmpty(url)) return url;
        return (url.startsWith("http") || url.startsWith("rtmp")) ? url:("http://cdn.example" + url);
    }

    public static boolean isWeixinInstalled(Activity activity) {
        // A new API object is created on every call and is used only for the install check.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        return api.isWXAppInstalled();
    }

    public static void openHomeWithDaoliu(Activity activity, String merId, String shopId, String id) {
        PrefsHelper.getInstance().putString("merId", merId);
        PrefsHelper.getInstance().putString("shop_id", shopId);
        PrefsHelper.getInstance().putString("preferences_good_daoliu_id", id);

        Bundle bundle = new Bundle();
        // Every open* method starts HomeActivity with the same type 6 extra; the requests differ
        // only in which preference keys were written before it.
        bundle.putInt("type", 6);

        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openHomeWithDuihuan(Activity activity, String merId, String shopId, String id) {
        PrefsHelper.getInstance().putString("merId", merId);
        PrefsHelper.getInstance().putString("shop_id", shopId);
        PrefsHelper.getInstance().putString("preferences_good_duihuan_id", id);

        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);

        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openHomeWithShare(Activity activity, String merId, String shopId, String id, String extra) {
        PrefsHelper.getInstance().putString("merId", merId);
        PrefsHelper.getInstance().putString("shop_id", shopId);

        if (!TextUtils.isEmpty(extra)) {
            // With an extra, the stored value becomes "id:extra", so "12" and "red" give "12:red";
            // an empty or null extra stores the id alone.
            id += ":" + extra;
        }
        PrefsHelper.getInstance().putString("preferences_good_share_id", id);

        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);

        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void openHomeWithShop(Activity activity, String merId, String shopId) {
        PrefsHelper.getInstance().putString("merId", merId);
        // Only the merchant and shop keys are written here; item keys left by earlier open* calls
        // are not cleared.
        PrefsHelper.getInstance().putString("shop_id", shopId);

        Bundle bundle = new Bundle();
        bundle.putInt("type", 6);

        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void showLoadingDialog(Context context, int type) {
        showDialog(context, type, true);
    }

    public static void showDialog(Context context, int type, boolean cancelable) {
        // The previous dialog is dismissed before the field is overwritten, so it does not stay on
        // screen untracked.
        if (dialog!=null) dialog.dismiss();
        // The cancel callback is empty, so after a cancel the field still points at the cancelled
        // dialog until the next show or dismiss.
        dialog = DialogUtils.showLoadingDialog(context, type, cancelable, new CancelCallback() {
            @Override
            public void onCancel() {

            }
        }, false);
        dialog.show();
        DialogUtils.setSquareDialogSize(context, dialog);
    }
}
