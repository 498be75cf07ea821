package com.elritix.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (run on the host, not a test: the name does not end in Test):
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}. Under Robolectric it
 * points the app at BackendStub (serving stubs/data), starts the manifest's launcher activity, grants
 * the permissions a screen asks for, lets the timers run (-Dstart.seconds, default 30) and prints each
 * screen it reaches, following the activities started and handing results back to the one that asked.
 * On the way it takes the steps of -Dstart.press in order, each once it shows (the open dialog first,
 * else the top screen): "hint=text" types into the field with that hint, any other step taps the
 * view labelled so. The default agrees to the privacy terms, signs in with the shipped account and
 * opens the shipped store: the platform hub, then the store hub.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final List<ActivityController<Activity>> open = new ArrayList<>();
    private final List<Object[]> askers = new ArrayList<>(); // {child, parent, request intent}
    private final List<Object> answered = new ArrayList<>();

    @Test
    public void start() throws Exception {
        System.setProperty("elritix.api", BackendStub.url());
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        ShadowActivity first = shadowOf(open.get(0).get()); // started activities are kept app-wide
        String[] steps = System.getProperty("start.press", "同意,请输入账号=13800138000,请输入登录密码=123456,登录,示例小店").split(",");
        String shown = "", toast = null;
        int step = 0;
        for (int t = Integer.getInteger("start.seconds", 30) * 10; t > 0; t--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // the backend answers on other threads
            ShadowActivity.IntentForResult next;
            while ((next = first.getNextStartedActivityForResult()) != null) launch(next.intent, next.requestCode);
            for (ActivityController<Activity> c : new ArrayList<>(open)) {
                Activity a = c.get();
                ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
                if (p != null && !answered.contains(p)) {
                    answered.add(p);
                    shadowOf(app).grantPermissions(p.requestedPermissions);
                    System.out.println("   granted " + String.join(", ", p.requestedPermissions));
                    a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
                }
                if (a.isFinishing()) close(c);
            }
            if (open.isEmpty()) break;
            Dialog d = ShadowDialog.getLatestDialog();
            String screen = "== " + open.get(open.size() - 1).get().getClass().getName() + texts(open.get(open.size() - 1).get().getWindow().getDecorView())
                    + (d != null && d.isShowing() ? "\n   dialog:" + texts(d.getWindow().getDecorView()) : "");
            if (!screen.equals(shown)) System.out.println(shown = screen);
            if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                System.out.println("   toast: " + (toast = ShadowToast.getTextOfLatestToast()));
            }
            View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : open.get(open.size() - 1).get().getWindow().getDecorView();
            String[] typed = step < steps.length ? steps[step].split("=", 2) : null;
            View view = typed == null ? null : find(root, typed[0], typed.length == 2);
            if (view != null && typed.length == 2) {
                ((TextView) view).setText(typed[1]);
                System.out.println("   typed " + steps[step++]);
            } else if (view != null) {
                System.out.println("   pressed " + steps[step++]);
                view.performClick();
            }
        }
        System.out.println(open.isEmpty() ? "== the app closed" : "== still on " + open.get(open.size() - 1).get().getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        if (intent.getComponent() == null) return; // a system screen (permission request, settings)
        Activity parent = open.isEmpty() ? null : open.get(open.size() - 1).get();
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> c = Robolectric.buildActivity(type, intent).setup();
        open.add(c);
        if (requestCode >= 0) askers.add(new Object[]{c.get(), parent, intent});
    }

    private void close(ActivityController<Activity> c) {
        open.remove(c);
        c.pause().stop().destroy();
        for (Object[] r : askers) {
            if (r[0] == c.get()) {
                ShadowActivity child = shadowOf(c.get());
                shadowOf((Activity) r[1]).receiveResult((Intent) r[2], child.getResultCode(), child.getResultIntent());
            }
        }
    }

    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v.isShown() && v instanceof TextView) {
            CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
            if (text != null && text.length() > 0) s.append(" [").append(text).append(']');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    /** The field with this hint, or the clickable view that holds (or is) the text shown. */
    private static View find(View v, String text, boolean field) {
        if (v.isShown() && field && v instanceof EditText && text.contentEquals(((EditText) v).getHint())) return v;
        if (v.isShown() && !field && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) return p;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, field);
            if (found != null) return found;
        }
        return null;
    }
}
