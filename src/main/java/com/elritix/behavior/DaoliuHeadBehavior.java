/*
 * Coordinator behavior that drives the header's alpha and look from the y position of the
 * NestedScrollView. With header height h: when y is above 2h the header is fully opaque; between h
 * and 2h it fades in with a transparent background and white icons on round backgrounds; at or
 * below h it uses a white background, dark icons, a title and a divider, and it fades out as y
 * nears h. The collapsed flag makes each style switch run once per crossing of y = h.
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

public class DaoliuHeadBehavior extends CoordinatorLayout.Behavior<View> {
    private boolean collapsed;
    private TextView titleView;
    private ImageView leftButton, collectButton;
    private View dividerView;

    public DaoliuHeadBehavior() {
    }

    public DaoliuHeadBehavior(Context context, AttributeSet attrs) {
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
            // Child views are looked up on the first call that reaches this branch and are then
            // reused from the fields.
            if (titleView ==null) titleView = child.findViewById(R.id.toolbar_title);
            if (leftButton == null) leftButton = child.findViewById(R.id.toolbar_left);
            if (collectButton == null) collectButton = child.findViewById(R.id.toolbar_collect);
            if (dividerView == null) dividerView = child.findViewById(R.id.divider_bottom);

            if (dependency.getY() > hideLength) {
                // The style is changed only on a state change, so the layout's initial look stays
                // until the first crossing above h.
                if (!collapsed) {
                    collapsed = true;
                    titleView.setVisibility(View.GONE);
                    child.setBackgroundColor(0x00000000);
                    leftButton.setImageResource(R.drawable.ic_back_white);
                    leftButton.setBackgroundResource(R.drawable.shop_btn_back_bg);

                    collectButton.setBackgroundResource(R.drawable.shop_btn_back_bg);
                    collectButton.setImageResource(R.drawable.shop_collect_white_selector);

                    dividerView.setVisibility(View.GONE);
                }
                // This equals (y - h)/h; with h = 100 and y = 150 the alpha is 0.5, and it reaches
                // 1 at y = 200.
                float alpha = 1 - ((hideLength*2-dependency.getY())/ (float)child.getHeight());
                child.setAlpha(alpha);
            } else {
                if (collapsed) {
                    collapsed = false;
                    titleView.setVisibility(View.VISIBLE);
                    child.setBackgroundColor(0xFFFFFFFF);
                    leftButton.setImageResource(R.drawable.ic_back);
                    leftButton.setBackground(null);

                    collectButton.setBackground(null);
                    collectButton.setImageResource(R.drawable.shop_collect_black_selector);

                    dividerView.setVisibility(View.VISIBLE);

                }
                // With h = 100 and y = 40 the alpha is 0.6; at y = h both formulas give 0, so the
                // style swap happens while the header is invisible.
                child.setAlpha((hideLength - dependency.getY())/ (float)child.getHeight());
            }
        }
        // Returning true reports to CoordinatorLayout that the child was changed.
        return true;
    }
}
