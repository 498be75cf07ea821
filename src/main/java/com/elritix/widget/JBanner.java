/*
 * A ViewPager that builds one page per data item through ImageHandleListener and advances one page
 * every 3 seconds, wrapping from the last page to the first. setImageHandleListener must be called
 * before setViewPagerViews, which creates the views, installs a new adapter and restarts the
 * timer. Detaching from the window stops the timer.
 */
package com.elritix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * 自动轮播的图片Banner，每页的视图由ImageHandleListener按数据生成
 */
public class JBanner extends ViewPager {
    private ImageHandleListener imageHandleListener;
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter().getCount();
            if (count > 1) {
                // The modulo wraps the index: with 3 pages, page 2 moves to 0. With one page or
                // none the pager stays put but keeps rescheduling.
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            postDelayed(this, 3000);
        }
    };

    public JBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageHandleListener(ImageHandleListener imageHandleListener) {
        this.imageHandleListener = imageHandleListener;
    }

    public void setViewPagerViews(ArrayList<?> items) {
        final ArrayList<View> views = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                views.add(imageHandleListener.createItemView(item));
            }
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the View itself, so identity decides the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Removing the callback first keeps repeated setViewPagerViews calls from stacking several
        // timers that would advance pages faster.
        removeCallbacks(nextPage);
        postDelayed(nextPage, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    public interface ImageHandleListener {
        View createItemView(Object item);
    }
}
