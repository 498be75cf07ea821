package com.dbysmg.base.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Base of every screen: keeps the activity stack, applies the status bar and offers the navigation
 * helpers the screens call.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Set when the app starts and whenever its last visible activity stops, so the next screen
     * with status bar mode 1 that starts checks the clipboard (MultiApp).
     */
    public static boolean isInForeground = true;
    private static int startedCount;

    protected String tag = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        applyStatusBarColor();
    }

    @Override
    protected void onStart() {
        startedCount++;
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (--startedCount == 0) {
            isInForeground = true;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    /**
     * The hubs' tab switch: every tab is added to the container on the first call, so each loads
     * its data at start, and only tabs[index] is shown.
     */
    protected void showOnly(int containerId, Fragment[] tabs, int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (!tabs[i].isAdded()) {
                transaction.add(containerId, tabs[i]);
            }
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commitNow();
    }

    /**
     * 1 for ordinary screens; the splash and banner screens return 2.
     */
    public int getStatusBarMode() {
        return 1;
    }

    protected void applyStatusBarColor() {
    }

    public void navigateTo(Class<?> cls) {
        navigateWithBundle(cls, null);
    }

    public void navigateWithBundle(Class<?> cls, Bundle bundle) {
        startActivity(intentFor(cls, bundle));
    }

    public void navigateForResult(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(intentFor(cls, bundle), requestCode);
    }

    private Intent intentFor(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
