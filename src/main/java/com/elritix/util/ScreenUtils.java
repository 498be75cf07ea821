/*
 * Reads the screen's pixel height, width or both from the default display through the application
 * context from MultiApp. Each call does a fresh lookup; nothing is cached, so a rotation is
 * reflected on the next call.
 */
package com.elritix.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elritix.base.MultiApp;

public class ScreenUtils {

    /**
     * 获取屏幕高度
     * 
     * @return
     */
    public static int getScreenHeight() {
        Context context = MultiApp.getAppContext();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // Display.getMetrics reports the app's usable display area, which can leave out some
        // system decoration areas.
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 获取屏幕宽度
     * 
     * @return
     */
    public static int getScreenWidth() {
        Context context = MultiApp.getAppContext();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * 获取屏幕尺寸
     * @return
     */
    public static int[] getScreenSize() {
        Context context = MultiApp.getAppContext();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        // Width comes first and height second; CommonUtils.getImageScale reads index 0 as the
        // width.
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
