/*
 * Shows toasts through one shared Toast, created with the application context on first use. Later
 * calls change its text and duration and show it again, so a new message replaces the current one
 * instead of queuing. The resource variants look up the string first.
 */
package com.elritix.util;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.elritix.base.MultiApp;

public class ToastUtil {
    private static Toast toast;

    public static void showResToast(int resId) {
        showResToastWithDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void showResToastWithDuration(Integer resId, int duration) {
        String content = MultiApp.getAppContext().getResources().getString(resId);
        showToastWithDuration(content, duration);
    }

    public static void showToast(String content) {
        showToastWithDuration(content, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(@NonNull String content, int duration) {
        if (toast == null) {
            toast = Toast.makeText(MultiApp.getAppContext(), content, duration);
        } else {
            toast.setText(content);
            toast.setDuration(duration);
        }

        toast.show();
    }
}
