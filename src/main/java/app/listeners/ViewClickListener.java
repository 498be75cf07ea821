/*
 * Click listener that drops clicks ClickThrottle flags as rapid and passes the rest to
 * onViewClicked.
 */
package app.listeners;

import android.view.View;

import app.util.ClickThrottle;

/**
 * 限制用户操作
 */
public abstract class ViewClickListener implements View.OnClickListener {

    public abstract void onViewClicked(View v);

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        onViewClicked(v);
    }
}
