package com.elritix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import app.util.ClickThrottle;

import com.dbysmg.base.view.ActivityStack;
import com.elritix.base.AppHelper;
import com.elritix.database.AppDatabase;
import com.elritix.stub.BackendStub;
import com.elritix.util.PrefsHelper;
import com.elritix.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Points the app at the backend stand-in (one server for the whole JVM; set before HttpClient is
 * first built) and forgets the answers, requests and last click of the previous test. Robolectric makes a new
 * application per test but keeps static fields, so the singletons holding the last test's
 * preferences, database, activities, loading dialog and toast are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void pointAtBackendStub() {
        System.setProperty("elritix.api", BackendStub.url());
        BackendStub.reset();
        forgetLastClick();
    }

    /**
     * Taps view as a user would after a pause: app.util.ClickThrottle drops a tap that comes within
     * 500 ms (of the wall clock) of the last one it let through, so that one is forgotten first.
     * A view the user can't see (hidden, or laid out with no width or height) can't be tapped.
     */
    public static void tap(View view) {
        assertVisible(view);
        forgetLastClick();
        view.performClick();
    }

    /** Taps the row at position of a ListView or GridView, as tap does a view. */
    public static void tapItem(AbsListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertVisible(row);
        forgetLastClick();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    private static void assertVisible(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is not shown", view.isShown());
        assertTrue(name + " has no size: " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void forgetLastClick() {
        try {
            Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void dropSingletons() throws ReflectiveOperationException {
        ActivityStack.getInstance().finishAll();
        for (Field f : new Field[]{PrefsHelper.class.getDeclaredField("instance"), AppDatabase.class.getDeclaredField("INSTANCE"),
                AppHelper.class.getDeclaredField("dialog"), ToastUtil.class.getDeclaredField("toast")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper until cond holds (RxJava answers come from a background thread), ~5 s at most. */
    public static boolean idleUntil(BooleanSupplier cond) {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return cond.getAsBoolean();
    }
}
