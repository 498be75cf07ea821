/*
 * Header behavior for the shop page that fades and restyles the header as the NestedScrollView's y
 * changes, with the header height h as the unit. Above 2h the header is opaque; between h and 2h
 * it fades in over a transparent background, with white back, collect and cart icons and a rounded
 * dark backing behind the right group split by a middle divider; at or below h it switches to a
 * white background with the title, dark icons and a bottom divider, and fades out as y nears h.
 * The collapsed flag keeps each switch to one run per crossing of y = h.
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

public class ShopHeadBehavior extends CoordinatorLayout.Behavior<View> {
    private boolean collapsed;
    private TextView titleView;
    private ImageView leftButton, collectButton, cartButton;
    private View dividerBottom, rightLayout, dividerMid;

    public ShopHeadBehavior() {
    }

    public ShopHeadBehavior(Context context, AttributeSet attrs) {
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
            // Seven child views are resolved on the first pass below 2h and cached, so later
            // scroll events skip the lookups.
            if (titleView ==null) titleView = child.findViewById(R.id.toolbar_title);
            if (leftButton == null) leftButton = child.findViewById(R.id.toolbar_left);
            if (rightLayout == null) rightLayout = child.findViewById(R.id.toolbar_layout_right);
            if (dividerMid == null) dividerMid = child.findViewById(R.id.toolbar_divider_mid);
            if (cartButton == null) cartButton = child.findViewById(R.id.toolbar_cart);
            if (collectButton == null) collectButton = child.findViewById(R.id.toolbar_collect);
            if (dividerBottom == null) dividerBottom = child.findViewById(R.id.divider_bottom);

            if (dependency.getY() > hideLength) {
                // The initial look from the layout is left alone until y first goes above h.
                if (!collapsed) {
                    collapsed = true;
                    titleView.setVisibility(View.GONE);
                    child.setBackgroundColor(0x00000000);
                    leftButton.setImageResource(R.drawable.ic_back_white);
                    leftButton.setBackgroundResource(R.drawable.shop_btn_back_bg);

                    // In the transparent style the collect and cart icons share one rounded
                    // backing, and the middle divider separates them.
                    rightLayout.setBackgroundResource(R.drawable.black_shape_black_67000000_r25);
                    dividerMid.setVisibility(View.VISIBLE);

                    collectButton.setImageResource(R.drawable.shop_collect_white_selector);
                    cartButton.setImageResource(R.drawable.cart_white);

                    dividerBottom.setVisibility(View.GONE);
                }
                // Reduces to (y - h)/h; with h = 90 and y = 135 the alpha is 0.5.
                float alpha = 1 - ((hideLength*2-dependency.getY())/ (float)child.getHeight());
                child.setAlpha(alpha);
            } else {
                if (collapsed) {
                    collapsed = false;
                    titleView.setVisibility(View.VISIBLE);
                    child.setBackgroundColor(0xFFFFFFFF);
                    leftButton.setImageResource(R.drawable.ic_back);
                    leftButton.setBackground(null);

                    // Removing the backing and hiding the middle divider returns the right group
                    // to plain icons on the white bar.
                    rightLayout.setBackground(null);
                    dividerMid.setVisibility(View.GONE);

                    collectButton.setImageResource(R.drawable.shop_collect_black_selector);
                    cartButton.setImageResource(R.drawable.cart_black);

                    dividerBottom.setVisibility(View.VISIBLE);

                }
                // With h = 90 and y = 45 the alpha is 0.5; y = h gives 0, so the swap between
                // styles is not visible.
                child.setAlpha((hideLength - dependency.getY())/ (float)child.getHeight());
            }
        }
        return true;
    }
}
