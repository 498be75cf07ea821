/*
 * An EditText that shows a clear icon at its right end while it has focus and holds text, and
 * empties the text when that icon is pressed. Focus and text-change callbacks, both registered on
 * the view itself, decide whether the icon sits in the right compound-drawable slot. The touch
 * handler hit-tests only while that slot is filled. Separately, the selected state tracks whether
 * the text is non-empty, so selector backgrounds can react to content.
 */
package com.elritix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.elritix.R;

/**
 * 一个可以清除内容的EditText
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable clearIcon;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context mContext) {
        // Index 2 of getCompoundDrawables is the right slot, so a right drawable given in the
        // layout takes precedence over the built-in icon.
        clearIcon = getCompoundDrawables()[2];
        if (null == clearIcon) {
            clearIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_clear_text);
        }
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // The icon starts hidden and appears only once the field gains focus with text in it.
        setClearIconVisible(false);
        setSelected(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }


    @Override
    public void afterTextChanged(Editable s) {
        // Selected depends only on the text being non-empty, regardless of focus.
        setSelected(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }


    @Override
    public void onFocusChange(View arg0, boolean focus) {
        // Cached so that onTextChanged can tell whether typing should reveal the icon.
        this.hasFocus = focus;
        if (focus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Without focus the icon stays hidden, even when text is set from code.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCompoundDrawables()[2] != null) {

                Rect bounds = getCompoundDrawables()[2].getBounds();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // cy is the icon's top when it is centred vertically. For example, a height of 48
                // and an icon of 24 give cy 12, so y must fall strictly between 12 and 36.
                int cy = (getHeight() - bounds.height()) / 2;

                // The horizontal band runs from where the total right padding (icon plus drawable
                // padding) begins to the inner edge of the plain right padding, which is the
                // icon's column.
                boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                        && (x < (getWidth() - getPaddingRight()));
                boolean isInnerHeight = (y > cy) && (y < (cy + bounds.height()));

                if (isInnerWidth && isInnerHeight) {
                    // Clearing fires onTextChanged with empty text, which hides the icon while the
                    // field is focused.
                    this.setText("");
                    // Returning without calling super keeps this press from reaching the
                    // EditText's own touch handling.
                    return false;

                }
            }

        }
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // swapped; the intrinsic-bounds variant re-applies the icon's natural size.
        setCompoundDrawablesWithIntrinsicBounds(
                getCompoundDrawables()[0], getCompoundDrawables()[1], right,
                getCompoundDrawables()[3]);
    }

}
