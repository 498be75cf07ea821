/*
 * Detects the soft keyboard by watching global layout on the activity's decor view and comparing
 * the visible frame height with the last recorded height. A drop of more than 200 px reports shown
 * and a rise of more than 200 px reports hidden, each with the difference. Only those two cases
 * update lastHeight, so smaller changes are measured against the old value.
 */
package com.elritix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

//-------------------------------------------------------------
//监听键盘弹出事件
//软键盘弹出后，会修改当前窗口的可见高度，通过前后两次可见高度之差算出键盘高度
//-------------------------------------------------------------
public class SoftKeyboardHelper {
    private View decorView;
    int lastHeight;

    private SoftKeyboardListener listener;

    public interface SoftKeyboardListener {
        void onKeyboardHidden(int keyboardHeight);

        void onKeyboardShown(int keyboardHeight);
    }

    public SoftKeyboardHelper(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                final int nowHeight = r.height();
                // Zero means no height has been measured yet, so the first layout pass only
                // records a baseline.
                if (lastHeight == 0) {
                    lastHeight = nowHeight;
                    return;
                }
                if (lastHeight != nowHeight) {
                    // Example: lastHeight 1800 and now 1100 report shown(700) and store 1100. A
                    // later 1800 reports hidden(700).
                    if (lastHeight - nowHeight > 200) {
                        if (null != listener) {
                            listener.onKeyboardShown(lastHeight - nowHeight);
                        }
                        lastHeight = nowHeight;
                    } else if (nowHeight - lastHeight > 200) {
                        if (null != listener) {
                            listener.onKeyboardHidden(nowHeight - lastHeight);
                        }
                        lastHeight = nowHeight;
                    }
                }
            }
        });
    }

    /**
     * The listener is set only after the constructor registers the observer, which is why the
     * callback checks for null.
     */
    private void setKeyboardListener(SoftKeyboardListener listener) {
        this.listener = listener;
    }

    public static void addKeyboardListener(Activity activity, SoftKeyboardListener listener) {
        new SoftKeyboardHelper(activity).setKeyboardListener(listener);
    }

}
