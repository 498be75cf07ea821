/*
 * Item click listener that drops clicks ClickThrottle reports as rapid and forwards the rest to
 * onItemClicked. The throttle's timestamp is static and shared, so a recent click on any throttled
 * view also blocks an item click.
 */
package app.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.util.ClickThrottle;

/**
 * 限制用户操作
 */
public abstract class ItemClickListener implements AdapterView.OnItemClickListener {

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ClickThrottle.isRapidClick()) {
            return;
        }
        onItemClicked(parent, view, position, id);
    }
}
