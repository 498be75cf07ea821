/*
 * Watches every touch gesture passing to its list (R.id.id_sticky_rv). On release it calls
 * LoadListener when the finger travelled more than 60dp down while the list sat at its top, or
 * more than 60dp up while it sat at its bottom. Each direction fires only after setCanTop or
 * setCanBottom enables it, and the gesture is always passed on so the list still scrolls.
 */
package com.elritix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.elritix.R;

/**
 * 包住列表(R.id.id_sticky_rv)的布局：列表已到顶/底时继续下拉/上拉松手，回调LoadListener加载上/下一组
 */
public class StickyScrollViewLayout extends LinearLayout {
    private boolean canTop;
    private boolean canBottom;
    private LoadListener loadListener;
    private float downY;

    public StickyScrollViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCanTop(boolean canTop) {
        this.canTop = canTop;
    }

    public void setCanBottom(boolean canBottom) {
        this.canBottom = canBottom;
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A pull of 60dp past the list's edge loads the neighbour.
            float dy = (ev.getY() - downY) / getResources().getDisplayMetrics().density;
            boolean atTop = !findViewById(R.id.id_sticky_rv).canScrollVertically(-1);
            boolean atBottom = !findViewById(R.id.id_sticky_rv).canScrollVertically(1);
            if (canTop && dy > 60 && atTop) {
                loadListener.onLoadTop();
            } else if (canBottom && dy < -60 && atBottom) {
                loadListener.onLoadBottom();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface LoadListener {
        void onLoadTop();

        void onLoadBottom();
    }
}
