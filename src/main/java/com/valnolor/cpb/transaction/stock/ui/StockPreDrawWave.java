/*
 * Paints the empty background of an intraday price chart. It fills the view, draws a bordered
 * frame and a dashed grid of three vertical and five horizontal lines, and writes time labels from
 * 09:30 to 15:00 beneath it. onDraw first recomputes frameH, space and space_y from the current
 * size, then calls the draw helpers, which all read those fields.
 */
package com.valnolor.cpb.transaction.stock.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.transaction.comm.Util;

public class StockPreDrawWave extends View {
    private int TXT_H;
    /**
     * Height of the chart area above the label band, set in onDraw.
     */
    public int frameH;
    /**
     * A quarter of the inner width, used as the gap between vertical grid lines and between time
     * labels.
     */
    public int space;
    public int space_y;
    /**
     * Inset in pixels on every side of the frame and grid.
     */
    public static int padding = 1;
    private float borderWidth = 1;

    public StockPreDrawWave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void drawCoordinateX(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(App.instance().sp2px(10));
        paint.setColor(getResources().getColor(R.color.text_color_999999));
        float fontHeight = paint.ascent() + paint.descent();
        float widthText = paint.measureText("09:30");
        float widthText2 = paint.measureText("11:30/13:00");
        canvas.drawText("09:30", padding, frameH - fontHeight + 15, paint);
        // Middle labels are centred on their grid line by subtracting half the text width.
        canvas.drawText("10:30", space + padding - widthText / 2, frameH - fontHeight + 15, paint);
        canvas.drawText("11:30/13:00", space * 2 + padding - widthText2 / 2, frameH - fontHeight + 15, paint);
        canvas.drawText("14:00", space * 3 + padding - widthText / 2, frameH - fontHeight + 15, paint);
        // The last label is right-aligned so it ends at space*4+padding, the right edge.
        canvas.drawText("15:00", space * 4 + padding - widthText, frameH - fontHeight + 15, paint);
    }

    private void drawFarme(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Util.transformColor(R.color.wave_frame));
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The bottom edge stops at frameH - padding, leaving the label band outside the border.
        Rect mRect = new Rect(padding, padding, getWidth() - padding, frameH - padding);
        canvas.drawRect(mRect, paint);
    }

    private void drawLandscapeLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Util.transformColor(R.color.wave_line));
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        // i runs from 1 to 5, skipping the frame edges and splitting the area into six bands.
        for (int i = 1; i < 6; i++) {
            Path mPath = new Path();
            mPath.moveTo(padding, space_y * i + padding);
            mPath.lineTo(getWidth() - padding, space_y * i + padding);
            canvas.drawPath(mPath, paint);
        }
    }

    private void drawPortaitLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Util.transformColor(R.color.wave_line));
        paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));
        // Draws lines at the three quarter points; for example, width 402 gives space 100 and
        // lines at x 101, 201 and 301.
        for (int i = 1; i < 4; i++) {
            int distance = i * space + padding;
            Path mPath = new Path();
            mPath.moveTo(distance, 0);
            mPath.lineTo(distance, frameH);
            canvas.drawPath(mPath, paint);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Layout editor previews stop here, before App is used.
        if (isInEditMode()) {
            return;
        }
        // Reserves 20 dp at the bottom for the time labels.
        TXT_H = App.instance().dip2px(20);
        frameH = getHeight() - TXT_H;
        space = (getWidth() - padding * 2) / 4;
        space_y = (getHeight() - TXT_H - padding * 2) / 6;
        canvas.drawColor(Util.transformColor(R.color.transaction_bg));
        drawFarme(canvas);
        drawPortaitLines(canvas);
        drawLandscapeLines(canvas);
        drawCoordinateX(canvas);
    }

}
