/*
 * Draws a horizontal progress bar: a dark, round-capped track across the view's width with a green
 * segment over it, whose length is progress out of max. setProgress clamps the value and requests
 * a redraw, and onDraw recomputes the segment from the current width each time.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条
 */
public class RoundLine extends View {

    Paint paintIn = createPaint(0x0fffff00);
    Paint paintOut = createPaint(0xff1abc9c);

    private float roundWidth = 10;

    /**
     * Progress is scaled against this fixed maximum of 100, and nothing here changes it.
     */
    private int max = 100;
    private int progress;
    private boolean textIsDisplayable = true;
    private int style = STROKE;
    public static final int STROKE = 0;
    public static final int FILL = 1;

    private int textColor;

    private int roundProgressColor;

    public RoundLine(Context context) {
        this(context, null);
    }

    public RoundLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public RoundLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Paint createPaint(int colour) {
        Paint paint = new Paint();
        paint.setColor(colour);
        paint.setStrokeJoin(Join.ROUND);
        paint.setStrokeCap(Cap.ROUND);
        // With a 20 pixel stroke, round caps reach 10 pixels past each end of a line. That is why
        // the lines start at x 10, end at width minus 10 and sit at y 10.
        paint.setStrokeWidth(20);
        return paint;
    }

    /**
     * Negative values throw an exception, and values above max are stored as max, so 150 becomes
     * 100. postInvalidate lets this be called from a non-UI thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paintIn = createPaint(0xff161918);
        Paint paintOut = createPaint(0xff1abc9c);

        // Integer math, multiplied before dividing to keep precision. Example: width 210, progress
        // 50, max 100 gives 10 + (190 * 50) / 100 = 105, so the fill runs from x 10 to 105. Full
        // progress ends at width - 10, matching the track.
        int xw = 10 + (this.getWidth() - 20) * this.progress / this.max;

        canvas.drawLine(10, 10, this.getWidth() - 10, 10, paintIn);

        // At zero progress xw is 10, which would still draw a round-capped dot at x 10.
        if (this.progress != 0) {
            canvas.drawLine(10, 10, xw, 10, paintOut);
        }
    }

}
