package com.elritix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Count badge. With hideOnNull set, it is hidden whenever its text is null or "0". Counts above 99
 * show as "99+".
 */
public class BadgeView extends AppCompatTextView {

    private boolean hideOnNull = true;

    /**
     * Constructor -
     * <p/>
     * create a new BadgeView instance.
     *
     * @param context context for this view.
     */
    public BadgeView(Context context) {
        this(context, null);


    }

    /**
     * Constructor -
     * <p/>
     * create a new BadgeView instance.
     *
     * @param context context for this view.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * Constructor -
     * <p/>
     * create a new BadgeView instance.
     *
     * @param context      context for this view.
     * @param attrs        The attributes of the XML tag that is inflating the view.
     * @param defStyle     The default style to apply to this view. If 0, no style
     *                     will be applied (beyond what is included in the theme). This may either be
     *                     an attribute resource, whose value will be retrieved from the current theme,
     *                     or an explicit style resource.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDefaults();
    }

    private int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 5dp at density 2.75 gives 13.75 + 0.5 = 14.25,
        // which becomes 14.
        return (int) (dp * scale + 0.5f);
    }


    private void initDefaults() {

        // The gravity and margin accessors cast to FrameLayout.LayoutParams. This default gives
        // them that type until a parent assigns other params.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dpToPx(5);
            lp.topMargin = dpToPx(8);
            lp.gravity = Gravity.RIGHT | Gravity.TOP;
            setLayoutParams(lp);
        }

        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        setPadding(dpToPx(5), dpToPx(1), dpToPx(5), dpToPx(1));
        setBackground(9, Color.parseColor("#ff4c4c"));
        setGravity(Gravity.CENTER);
        setHideOnNull(true);
        // Text "0" hides the badge, so it starts invisible.
        setBadgeCount(0);
    }


    /**
     * Returns the target View's badge text.
     *
     * @return the badge text..
     */
    public Integer getBadgeCount() {
        // Returns null for non-numeric text, including "99+", so counts above 99 cannot be read
        // back.
        if (this.getText() == null) {
            return null;
        } else {
            String txt = this.getText().toString();
            try {
                return Integer.parseInt(txt);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }


    /**
     * Returns the target View's badge gravity.
     *
     * @return the gravity for the badge.
     */
    public int getBadgeGravity() {
        return ((FrameLayout.LayoutParams) this.getLayoutParams()).gravity;
    }


    /**
     * Returns the target View's badge margin.
     *
     * @return the [left, top, right, bottom] margin for the badge.
     */
    public int[] getBadgeMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        return new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
    }


    /**
     * returns whether badge is to be hidden when getBadgeCount is '0" or empty.
     *
     * @return True if the badge is set to be hidden on '0" count, otherwise False.
     */
    public boolean isHideOnNull() {
        return hideOnNull;
    }


    /**
     * @see TextView#setBackgroundDrawable(Drawable)
     */
    public void setBackground(int dipRadius, int badgeColor) {
        int radius = dpToPx(dipRadius);
        float[] radiusArray = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape roundRect = new RoundRectShape(radiusArray, null, null);
        ShapeDrawable bgDrawable = new ShapeDrawable(roundRect);

        bgDrawable.getPaint().setColor(badgeColor);
        setBackgroundDrawable(bgDrawable);

    }


    /**
     * Set the View's badge text.
     *
     * @param count badge text.
     */
    public void setBadgeCount(int count) {
        // Negative counts are shown as they are.
        setText(count > 99 ? "99+" : String.valueOf(count));
    }


    /**
     * Set the View's badge gravity.
     *
     * @param gravity gravity for the badge.
     */
    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        lp.gravity = gravity;
        this.setLayoutParams(lp);
    }


    /**
     * Set the View's badge margin.
     *
     * @param margin the margin for the badge.
     * @see View#setPadding(int, int, int, int)
     */
    public void setBadgeMargin(int margin) {
        setBadgeMargin(margin, margin, margin, margin);
    }


    /**
     * Set the View's badge margin.
     *
     * @param left   the left margin for the badge.
     * @param top    the top margin for the badge.
     * @param right  the right margin for the badge.
     * @param bottom the bottom margin for the badge .
     * @see View#setPadding(int, int, int, int)
     */
    public void setBadgeMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.getLayoutParams();
        // Margins are passed in dp but stored in px, so getBadgeMargin returns pixels.
        lp.leftMargin = dpToPx(left);
        lp.topMargin = dpToPx(top);
        lp.rightMargin = dpToPx(right);
        lp.bottomMargin = dpToPx(bottom);
        this.setLayoutParams(lp);
    }


    /**
     * Set to hide the badge when getBadgeCount is '0" or empty.
     *
     * @param hideOnNull True to hide the badge on '0" count.
     */
    public void setHideOnNull(boolean hideOnNull) {
        this.hideOnNull = hideOnNull;
        // Re-sets the current text so the visibility rule in setText is applied again.
        setText(getText());
    }


    /**
     * Attach the BadgeView to the TargetView
     */
    public void setTargetView(View target) {
        // Detaches from any previous parent first, so calling again moves the badge.
        if (getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }

        // A null target only detaches the badge.
        if (target == null) return;

        // The badge becomes a sibling inside the FrameLayout and sits over the target by its own
        // gravity.
        if (target.getParent() instanceof FrameLayout) {
            ((FrameLayout) target.getParent()).addView(this);
        } else if (target.getParent() instanceof ViewGroup) {
            // use a new Frame Layout as container for adding badge
            ViewGroup parentContainer = (ViewGroup) target.getParent();
            // The index is kept so the wrapper takes the target's place in the parent.
            int groupIndex = parentContainer.indexOfChild(target);

            parentContainer.removeView(target);

            FrameLayout badgeContainer = new FrameLayout(getContext());
            ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
            // The wrapper takes the target's original params. The target is then set to fill the
            // wrapper.
            badgeContainer.setLayoutParams(parentLayoutParams);

            target.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parentContainer.addView(badgeContainer, groupIndex, parentLayoutParams);
            badgeContainer.addView(target);
            // Added after the target so it draws on top.
            badgeContainer.addView(this);
        } else if (target.getParent() == null) {
            //Check the target view is bound with a parent view otherwise log the error
            Log.e(BadgeView.class.getSimpleName(), "ParentView is needed");
        }
    }


    /**
     * Attach the BadgeView to the TabView
     */
    public void setTargetView(TabWidget target, int tabIndex) {
        View tabView = target.getChildTabViewAt(tabIndex);
        setTargetView(tabView);
    }


    /**
     * @see TextView#setText(CharSequence, TextView.BufferType)
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Only null or exactly "0" hides the badge. Empty text stays visible.
        if (isHideOnNull() && (text == null || text.toString().equalsIgnoreCase("0"))) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
        super.setText(text, type);
    }


}
