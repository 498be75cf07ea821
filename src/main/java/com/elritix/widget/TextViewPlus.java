/*
 * A TextView whose compound drawables can be given a width and height per side through XML
 * attributes, or else keep their intrinsic size. The constructor reads the size attributes, gives
 * the drawables already set from XML their bounds through applyBounds, and sets them back. The
 * setter methods load drawables by resource id, size them with the same applyBounds rule, and
 * install them with setCompoundDrawables, which keeps the bounds set here instead of resetting
 * them.
 */
package com.elritix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.elritix.R;

/**
 * TextView增强，可通过属性设置文本四周小图标的宽高
 */
public class TextViewPlus extends AppCompatTextView {
    /**
     * Each size stays -1 until its attribute is given. -1 means "not set" and leaves that side's
     * drawable at its intrinsic size, the bounds TextView gives it too.
     */
    private int leftHeight = -1;
    private int leftWidth = -1;
    private int rightHeight = -1;
    private int rightWidth = -1;
    private int topHeight = -1;
    private int topWidth = -1;
    private int bottomHeight = -1;
    private int bottomWidth = -1;

    public TextViewPlus(Context context) {
        this(context, null);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
        // super runs first, so drawables from XML are already in place when initAttributes reads
        // them back.
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Reads only the sizes declared in R.styleable.TextViewPlus; defStyle lets a style
        // attribute supply them as well.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus, defStyle, 0);

        if (array != null) {
            // getIndexCount counts only the attributes actually given, so any size not given keeps
            // its initial -1.
            int indexCount = array.getIndexCount();

            for (int i = 0; i < indexCount; i++) {
                // 获取到属性资源
                int attr = array.getIndex(i);
                switch (attr) {
                    case R.styleable.TextViewPlus_bottomHeight:
                        // A given dimension is converted to whole pixels; the -1 fallback matches
                        // the not-set marker.
                        bottomHeight = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_bottomWidth:
                        bottomWidth = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_leftHeight:
                        leftHeight = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_leftWidth:
                        leftWidth = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_rightHeight:
                        rightHeight = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_rightWidth:
                        rightWidth = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_topHeight:
                        topHeight = array.getDimensionPixelSize(attr, -1);
                        break;
                    case R.styleable.TextViewPlus_topWidth:
                        topWidth = array.getDimensionPixelSize(attr, -1);
                        break;
                }
            }
            // Recycled once the attributes are read, since nothing else reads from the array.
            array.recycle();

            // The array is ordered left, top, right, bottom, which matches the positions that
            // applyBounds switches on.
            Drawable[] drawables = getCompoundDrawables();

            int position = 0;
            for (Drawable drawable : drawables) {
                applyBounds(drawable, position);
                position++;
            }

            // Setting the drawables again makes the view use the new bounds.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    /**
     * Gives the drawable at position (0 left, 1 top, 2 right, 3 bottom) its configured size, or its
     * intrinsic size where none is configured, anchored at 0,0. A null slot is skipped.
     */
    private void applyBounds(Drawable drawable, int position) {
        if (drawable == null) {
            return;
        }

        int height;
        int width;

        switch (position) {
            case 0:
                height = leftHeight;
                width = leftWidth;
                break;
            case 1:
                height = topHeight;
                width = topWidth;
                break;
            case 2:
                height = rightHeight;
                width = rightWidth;
                break;
            case 3:
                height = bottomHeight;
                width = bottomWidth;
                break;
            default:
                // A position outside 0 to 3 gets no configured size, so the drawable falls back to
                // its intrinsic size.
                height = -1;
                width = -1;
                break;
        }


        // Both sizes must be set. With only one, the drawable takes its intrinsic size: leftWidth
        // 24 with leftHeight -1 leaves it as drawn.
        if (width != -1 && height != -1) {
            drawable.setBounds(0, 0, width, height);
        } else {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    /**
     * Replaces all four drawables, and a resource id of 0 leaves that side empty. For example,
     * setCompoundRes(icon, 0, 0, 0) shows only a left icon, sized by leftWidth and leftHeight if
     * both are set.
     */
    public void setCompoundRes(int left, int top, int right, int bottom) {
        Drawable leftDrawable = null;
        Drawable topDrawable = null;
        Drawable rightDrawable = null;
        Drawable bottomDrawable = null;

        if (left != 0) {
            leftDrawable = ContextCompat.getDrawable(getContext(), left);
            applyBounds(leftDrawable, 0);

        }

        if (top != 0) {
            topDrawable = ContextCompat.getDrawable(getContext(), top);
            applyBounds(topDrawable, 1);
        }

        if (right != 0) {
            rightDrawable = ContextCompat.getDrawable(getContext(), right);
            applyBounds(rightDrawable, 2);
        }

        if (bottom != 0) {
            bottomDrawable = ContextCompat.getDrawable(getContext(), bottom);
            applyBounds(bottomDrawable, 3);
        }

        setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * Sets only the left drawable and clears the other three sides; a value of 0 clears all four.
     */
    public void setDrawableLeft(int drawableRes) {
        if (drawableRes == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            Drawable left = ContextCompat.getDrawable(getContext(), drawableRes);
            applyBounds(left, 0);
            setCompoundDrawables(left, null, null, null);
        }
    }

    /**
     * Same as setDrawableLeft but for the right side, using the right size attributes.
     */
    public void setDrawableRight(int drawableRes) {
        if (drawableRes == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            Drawable right = ContextCompat.getDrawable(getContext(), drawableRes);
            applyBounds(right, 2);
            setCompoundDrawables(null, null, right, null);
        }
    }

    /**
     * Same as setDrawableLeft but for the top side, using the top size attributes.
     */
    public void setDrawableTop(int drawableRes) {
        if (drawableRes == 0) {
            setCompoundDrawables(null, null, null, null);
        } else {
            Drawable top = ContextCompat.getDrawable(getContext(), drawableRes);
            applyBounds(top, 1);
            setCompoundDrawables(null, top, null, null);
        }
    }
}
