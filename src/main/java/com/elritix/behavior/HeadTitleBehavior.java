/*
 * Fades the header out as the NestedScrollView's y moves down: the alpha is (h - y)/h while y is
 * at most the header height h, for example 0.75 with h = 80 and y = 20, and 0 once y passes h.
 */
package com.elritix.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

public class HeadTitleBehavior extends CoordinatorLayout.Behavior<View> {
    public HeadTitleBehavior() {
    }

    public HeadTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Past one header height the header is fully transparent; nothing else about the child
        // changes.
        if (dependency.getY() > child.getHeight()) {
            child.setAlpha(0f);
        } else {
            child.setAlpha((child.getHeight() - dependency.getY()) / (float)child.getHeight());
        }
        return true;
    }
}
