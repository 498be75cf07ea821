/*
 * Shared helpers that poll the Robolectric main looper until an expected view or started activity
 * appears, so tests need not know how long stubbed requests and layout take. waitFor searches a
 * view tree for a shown TextView with exactly the given text, and dialogButton applies it to the
 * latest dialog. row climbs from such a view to its RecyclerView item, and next consumes the next
 * started intent and checks its target class.
 */
package com.elritix.diancan;

import static com.elritix.AppTestBase.idleUntil;
import static com.elritix.AppTestBase.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.Supplier;

/** Steps the dine-in, appointment, stored-goods and scan tests share. */
public final class Ui {

    /** Runs the looper (advancing the clock, for layout frames) until a view under root shows text. */
    public static View waitFor(Supplier<View> root, String text) {
        // A one-element array lets the lambda keep the match for use after polling ends.
        View[] found = new View[1];
        idleUntil(() -> {
            // Advancing the clock 20 ms per round lets delayed layout and posted work run, not
            // only messages already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return (found[0] = find(root.get(), text)) != null;
        });
        // If nothing was found, fails with the wanted text as the message instead of returning
        // null.
        assertNotNull(text, found[0]);
        return found[0];
    }

    public static View waitFor(Activity activity, String text) {
        return waitFor(() -> activity.getWindow().getDecorView(), text);
    }

    /** Taps the button showing text in the latest dialog. */
    public static void dialogButton(String text) {
        tap(waitFor(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** The list row that holds view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // The loop stops when the parent is the RecyclerView, so the returned view is the list
        // item itself; view must lie inside a RecyclerView.
        return view;
    }

    public static View find(View view, String text) {
        // Depth-first search that returns the first match. Hidden views are skipped, so text left
        // on screens no longer shown cannot match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The activity started next, which must be cls. */
    public static Intent next(Activity activity, Class<?> cls) {
        idleUntil(() -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            // A permission request has no target class. It is consumed and polling goes on, so the
            // activity started after it is the one returned.
            if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                shadowOf(activity).getNextStartedActivity();   // the scanner's camera permission request
                return false;
            }
            return started != null;
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // When there is no component, the whole intent text goes into the comparison, so a failure
        // shows what was actually started.
        assertEquals(cls.getName(), intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName());
        return intent;
    }
}
