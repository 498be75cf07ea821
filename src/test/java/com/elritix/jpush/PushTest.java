/*
 * Delivers push events straight through JPushInterface and checks which activity each one starts.
 * A custom message flagged as pop-up opens a banner that stacks messages, newest first. Tapping a
 * notification opens the hub while an activity is alive, and the splash screen once the stack is
 * empty.
 */
package com.elritix.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dbysmg.base.view.ActivityStack;
import com.elritix.AppTestBase;
import com.elritix.R;
import com.elritix.SplashActivity;
import com.elritix.database.UserStoreManager;
import com.elritix.home.HomeActivity;
import com.elritix.mine.AboutAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;

/** Push: a pop-up custom message, and a notification tap with the app alive or not. */
public class PushTest extends AppTestBase {
    /**
     * Pushes are delivered through the application, so where a start lands depends on what is on
     * the activity stack.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void popUpMessageShowsBanner() throws Exception {
        Activity top = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        CustomMessage m = new CustomMessage();
        m.message = "{\"messageContent\":\"新订单\",\"isPopUp\":1}";
        // A custom message with isPopUp 1 starts the banner from the top activity.
        JPushInterface.deliverMessage(app, m);
        Intent shown = shadowOf(top).getNextStartedActivity();
        assertEquals(NotificationDialogActivity.class.getName(), shown.getComponent().getClassName());

        ActivityController<NotificationDialogActivity> controller = Robolectric.buildActivity(NotificationDialogActivity.class, shown).setup();
        NotificationDialogActivity banner = controller.get();
        RecyclerView rv = banner.findViewById(R.id.lv_messages);
        assertTrue(idleUntil(() -> rv.getChildCount() == 1));
        assertEquals("新订单", ((TextView) rv.findViewById(R.id.tv_content)).getText().toString());

        // A second push while the banner is on top goes to that banner (singleTop) as its first row.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, NotificationDialogActivity.class), 0).launchMode);
        m.message = "{\"messageContent\":\"已发货\",\"isPopUp\":1}";
        JPushInterface.deliverMessage(app, m);
        // newIntent hands the second started intent to the live banner, as singleTop delivery
        // would; the newer message goes in at row 0.
        controller.newIntent(shadowOf(banner).getNextStartedActivity());
        assertTrue(idleUntil(() -> rv.getChildCount() == 2));
        assertEquals("已发货", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // Closing a row removes only that message, and closing the last row finishes the banner.
        tap(rv.getChildAt(0).findViewById(R.id.iv_close));
        assertTrue(idleUntil(() -> rv.getChildCount() == 1));
        assertEquals("新订单", ((TextView) rv.findViewById(R.id.tv_content)).getText().toString());
        tap(rv.findViewById(R.id.iv_close));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void notificationTapOpensHubOrSplash() {
        UserStoreManager.saveUserSession("7", "tok");
        Activity top = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // With an activity alive and a session saved, opening a notification starts the hub from
        // the top activity.
        JPushInterface.deliverNotificationOpened(app, new NotificationMessage());
        assertEquals(HomeActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());

        // Once every activity is finished, the start comes from the application and goes to the
        // splash screen. Android requires FLAG_ACTIVITY_NEW_TASK for a start made outside an
        // activity.
        ActivityStack.getInstance().finishAll();
        JPushInterface.deliverNotificationOpened(app, new NotificationMessage());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
