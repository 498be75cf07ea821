/*
 * Draws the scan overlay each time drawViewfinder invalidates it. The window is five eighths of
 * the shorter side; for example, 1080×1920 gives a 675px square at left 202, top 622.
 */
package com.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Laid over the camera preview: dims everything but a centred square scan window and draws the
 * window's border and a red line across its middle.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height) * 5 / 8;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        int right = left + size;
        int bottom = top + size;
        paint.setColor(0x60000000);
        // The four dimming rectangles cover the areas above, left of, right of and below the
        // window without overlapping, so the shade is even.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        paint.setColor(0xFFFFFFFF);
        // The 2px border lies inside the window. The red line is 2px high, centred vertically and
        // kept inside the side borders.
        canvas.drawRect(left, top, right, top + 2, paint);
        canvas.drawRect(left, bottom - 2, right, bottom, paint);
        canvas.drawRect(left, top, left + 2, bottom, paint);
        canvas.drawRect(right - 2, top, right, bottom, paint);
        paint.setColor(0xFFFF0000);
        canvas.drawRect(left + 2, top + size / 2 - 1, right - 2, top + size / 2 + 1, paint);
    }
}
