/*
 * Fades and restyles the points-page header from the NestedScrollView's y, with the header height
 * h as the step. Above 2h the header is opaque; from h to 2h it uses a transparent background and
 * white back and collect icons on round backgrounds, with alpha rising from 0 to 1; at or below h
 * it uses a white background, the title, black icons and the divider, with alpha falling to 0 as y
 * nears h. The collapsed flag stops the style switch from repeating on every scroll event.
 */
package com.elritix.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.elritix.R;

public class JifenHeadBehavior extends CoordinatorLayout.Behavior<View> {
    private boolean collapsed;
    private TextView titleView;
    private ImageView leftButton, rightButton;
    private View dividerView;

    public JifenHeadBehavior() {
    }

    public JifenHeadBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof NestedScrollView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        int hideLength = child.getHeight();
        if (dependency.getY() > child.getHeight()*2) {
            child.setAlpha(1);
        } else {
            // The child views are found once, on the first pass through this branch, and kept in
            // the fields.
            if (titleView ==null) titleView = child.findViewById(R.id.toolbar_title);
            if (leftButton == null) leftButton = child.findViewById(R.id.toolbar_left);
            if (rightButton == null) rightButton = child.findViewById(R.id.toolbar_right);
            if (dividerView == null) dividerView = child.findViewById(R.id.divider_bottom);

            if (dependency.getY() > hideLength) {
                // Runs only when y crosses above h from the white style.
                if (!collapsed) {
                    collapsed = true;
                    titleView.setVisibility(View.GONE);
                    child.setBackgroundColor(0x00000000);
                    leftButton.setImageResource(R.drawable.ic_back_white);
                    leftButton.setBackgroundResource(R.drawable.shop_btn_back_bg);

                    // The right button uses the collect selectors, white here and black in the
                    // other state.
                    rightButton.setImageResource(R.drawable.shop_collect_white_selector);
                    rightButton.setBackgroundResource(R.drawable.shop_btn_back_bg);

                    dividerView.setVisibility(View.GONE);
                }
                // Equals (y - h)/h: for h = 100, y = 175 gives 0.75.
                float alpha = 1 - ((hideLength*2-dependency.getY())/ (float)child.getHeight());
                child.setAlpha(alpha);
            } else {
                if (collapsed) {
                    collapsed = false;
                    titleView.setVisibility(View.VISIBLE);
                    child.setBackgroundColor(0xFFFFFFFF);
                    leftButton.setImageResource(R.drawable.ic_back);
                    leftButton.setBackground(null);

                    rightButton.setBackground(null);
                    rightButton.setImageResource(R.drawable.shop_collect_black_selector);

                    dividerView.setVisibility(View.VISIBLE);

                }
                // For h = 100, y = 25 gives 0.75; the value falls to 0 at y = h, where the style
                // swaps.
                child.setAlpha((hideLength - dependency.getY())/ (float)child.getHeight());
            }
        }
        return true;
    }
}
