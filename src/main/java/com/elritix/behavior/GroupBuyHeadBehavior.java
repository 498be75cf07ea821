/*
 * Ties the group-buy header to the NestedScrollView's y position, using the header's own height h
 * as the unit. Above 2h the header is opaque; between h and 2h it shows the transparent style with
 * white back and share icons on round backgrounds and fades in; at or below h it shows the white
 * style with a title, black icons and a bottom divider, and it fades out as y nears h. A collapsed
 * flag keeps the style work to one run per crossing of y = h.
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

public class GroupBuyHeadBehavior extends CoordinatorLayout.Behavior<View> {
    private boolean collapsed;
    private TextView titleView;
    private ImageView leftButton, shareButton;
    private View dividerView;

    public GroupBuyHeadBehavior() {
    }

    public GroupBuyHeadBehavior(Context context, AttributeSet attrs) {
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
            // Lookups happen lazily on the first call below 2h; later calls reuse the cached
            // views.
            if (titleView ==null) titleView = child.findViewById(R.id.toolbar_title);
            if (leftButton == null) leftButton = child.findViewById(R.id.toolbar_left);
            if (shareButton == null) shareButton = child.findViewById(R.id.toolbar_right);
            if (dividerView == null) dividerView = child.findViewById(R.id.divider_bottom);

            if (dependency.getY() > hideLength) {
                // The flag starts false, so no style is applied until y first rises above h.
                if (!collapsed) {
                    collapsed = true;
                    titleView.setVisibility(View.GONE);
                    child.setBackgroundColor(0x00000000);
                    leftButton.setImageResource(R.drawable.ic_back_white);
                    leftButton.setBackgroundResource(R.drawable.shop_btn_back_bg);

                    shareButton.setImageResource(R.drawable.groupbuy_share_white);
                    shareButton.setBackgroundResource(R.drawable.shop_btn_back_bg);

                    dividerView.setVisibility(View.GONE);
                }
                // Simplifies to (y - h)/h; h = 120 and y = 180 give 0.5.
                float alpha = 1 - ((hideLength*2-dependency.getY())/ (float)child.getHeight());
                child.setAlpha(alpha);
            } else {
                if (collapsed) {
                    collapsed = false;
                    titleView.setVisibility(View.VISIBLE);
                    child.setBackgroundColor(0xFFFFFFFF);
                    leftButton.setImageResource(R.drawable.ic_back);
                    leftButton.setBackground(null);

                    shareButton.setBackground(null);
                    // The share icon swaps between a white and a black drawable, matching the
                    // background behind it.
                    shareButton.setImageResource(R.drawable.groupbuy_share_black);

                    dividerView.setVisibility(View.VISIBLE);

                }
                // h = 120 and y = 30 give 0.75; y = 0 gives 1, so the header is fully shown when
                // the scroll view sits at the top.
                child.setAlpha((hideLength - dependency.getY())/ (float)child.getHeight());
            }
        }
        return true;
    }
}
