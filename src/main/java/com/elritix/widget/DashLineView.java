/*
 * Draws a horizontal dotted line through the vertical middle of the view by having a
 * PathDashPathEffect stamp a small circle path repeatedly along a straight line. The colour,
 * spacing and dot radius come from the DashLineView styleable attributes.
 */
package com.elritix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.elritix.R;

import app.util.DensityUtil;

public class DashLineView extends View {


    private final float strokeWidth;
    private final float dashSpacing;
    private final int color;
    private Paint paint ;
    private Path path ;


    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DashLineView);
        // Defaults are 10dp spacing and a 2dp radius.
        color = a.getColor(R.styleable.DashLineView_dashColor, 0xffffc408);
        dashSpacing = a.getDimension(R.styleable.DashLineView_dashSpacing, DensityUtil.dpToPx(context, 10.0F));
        // The dotRadius attribute serves as both the stroke width and the radius of each stamped
        // circle.
        strokeWidth = a.getDimension(R.styleable.DashLineView_dotRadius, DensityUtil.dpToPx(context, 2.0F));
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        Path dash = new Path();
        dash.addCircle(0, 0, strokeWidth, Path.Direction.CW);
        // Stamps one circle every dashSpacing along the path, starting at phase 0; ROTATE turns
        // each stamp to follow the path direction.
        paint.setPathEffect(new PathDashPathEffect(dash, dashSpacing, 0, PathDashPathEffect.Style.ROTATE));

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight()/2;
        // The same Path is reused, so it is reset on each draw to stop segments from piling up.
        path.reset();
        // Starting at x = strokeWidth puts the first circle's centre one radius in, so its left
        // edge lands at 0. For example, a 4px radius centres the first dot at 4, covering 0 to 8.
        path.moveTo(strokeWidth,middle);
        path.lineTo(getWidth(),middle);
        canvas.drawPath(path, paint);
    }
}
