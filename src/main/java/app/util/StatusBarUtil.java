/*
 * Sets the window's status bar for an activity: either lets the layout draw beneath a transparent
 * bar, or fills the bar with black or a chosen colour.
 */
package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Status bar styling: the splash screens draw under a transparent bar, the others colour it.
 */
public class StatusBarUtil {

    public static void setStatusBar(Activity activity) {
        // LAYOUT_FULLSCREEN puts content under the status bar, and LAYOUT_STABLE keeps the
        // reported insets fixed while bars show or hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.BLACK);
    }

    /**
     * colorRes is a colour resource id, resolved to a colour value through the activity.
     */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
