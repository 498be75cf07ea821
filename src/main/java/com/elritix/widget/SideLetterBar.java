/*
 * A vertical index of 27 entries, 定位 followed by A to Z, drawn in equal rows. Touching or dragging
 * reports the entry under the finger to OnLetterChangedListener once per change and shows that
 * entry in the overlay; lifting the finger hides the overlay. Both setOverlay and
 * setOnLetterChangedListener must be called before the first touch.
 */
package com.elritix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 城市列表右侧的字母索引条（"定位" + A-Z），触摸时回调字母并在overlay上显示
 */
public class SideLetterBar extends View {
    private static final String[] LETTERS = ("定位 " + "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z").split(" ");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int choose = -1;
    private OnLetterChangedListener onLetterChangedListener;
    private TextView overlay;

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
    }

    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        this.onLetterChangedListener = onLetterChangedListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getHeight() / (float) LETTERS.length;
        // The text fits both the row and the width. A 540px bar has 20px rows, so the text is 14px
        // unless the bar is narrower than 35px, and each baseline sits three quarters of the way
        // down its row.
        paint.setTextSize(Math.min(itemHeight * 0.7f, getWidth() / 2.5f));
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a row: y 270 on a 540px bar gives 13, which is M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Resetting choose lets the next touch on the same letter report it again.
            choose = -1;
            overlay.setVisibility(GONE);
        } else if (index != choose && index >= 0 && index < LETTERS.length) {
            choose = index;
            onLetterChangedListener.onLetterChanged(LETTERS[index]);
            overlay.setText(LETTERS[index]);
            overlay.setVisibility(VISIBLE);
        }
        return true;
    }

    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
