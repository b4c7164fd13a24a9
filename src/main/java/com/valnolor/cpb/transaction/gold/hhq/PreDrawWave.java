/*
 * Draws a static chart backdrop: a background fill, a frame, dashed grid lines and four time
 * labels along the bottom. onDraw recomputes the layout from the view size each time. The width
 * inside the x_adjust margins is split into 11 steps, and the height above a 30dp text band is
 * split into 7 rows, which the drawing helpers then use.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.transaction.comm.Util;

public class PreDrawWave extends View {
    /**
     * Left and right margin in pixels; the frame and all lines are inset by it on both sides.
     */
    public int x_adjust = 20;//起点调整
    /**
     * Width of one horizontal step. For width 1120 with the margin of 20, (1120 - 40) / 11 gives
     * 98 after integer truncation.
     */
    public int space;//时间值水平间隔
    private int TXT_H;//文字高度
    /**
     * Height of the frame; the 30dp text band below it holds the labels.
     */
    public int frameH;//图表高度
    /**
     * Row height. For height 730 with a 30px band, frameH is 700 and space_y is 700 / 7 = 100.
     */
    public int space_y;//垂直间隔

    public PreDrawWave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped in the layout editor preview.
        if (!isInEditMode()) {
            TXT_H = App.instance().dip2px(30);
            frameH = getHeight() - TXT_H;
            space = (getWidth() - x_adjust * 2) / 11;
            space_y = (getHeight() - TXT_H) / 7;
            canvas.drawColor(Util.transformColor(R.color.transaction_bg));
            drawFarme(canvas);
            drawPortaitLines(canvas);
            drawLandscapeLines(canvas);
            drawCoordinateX(canvas);
        }
    }

    //绘制底部文字
    private void drawCoordinateX(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(App.instance().sp2px(14));
        paint.setColor(0xff666666);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float top = fm.top;
        float top2 = fm.ascent;
        float bottom = fm.descent;
        float height = Math.abs(fm.bottom - top);
        float width = paint.measureText("21:00");
        // fm.top is negative, so frameH - top lowers the baseline until the text's top sits on the
        // frame's bottom edge. 21:00 is left-aligned at step 0, 23:00 and 01:00 are centred on
        // steps 4 and 8, and 02:30 is right-aligned at step 11.
        canvas.drawText("21:00", x_adjust, frameH - top, paint);
        canvas.drawText("23:00", x_adjust + 4 * space - width / 2, frameH - top, paint);
        canvas.drawText("01:00", x_adjust + 8 * space - width / 2, frameH - top, paint);
        canvas.drawText("02:30", x_adjust + 11 * space - width, frameH - top, paint);
    }

    //绘制边框
    private void drawFarme(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Util.transformColor(R.color.wave_frame));
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new Rect(x_adjust, 0, getWidth() - x_adjust, frameH), paint);
    }

    //绘制竖直虚线
    private void drawPortaitLines(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Util.transformColor(R.color.wave_line));
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        // Five vertical lines at steps 2, 4, 6, 8 and 10.
        for (int i = 0; i < 5; i++) {
            Path path1 = new Path();
            path1.moveTo(x_adjust + space * 2 * (i + 1), 0);
            path1.lineTo(x_adjust + space * 2 * (i + 1), frameH);
            canvas.drawPath(path1, paint);
        }
    }


    //绘制横向虚线
    private void drawLandscapeLines(Canvas canvas) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Util.transformColor(R.color.wave_line));
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(effects);
        // Six horizontal lines at rows 1 to 6; rows 0 and 7 are covered by the frame edges.
        for (int i = 1; i < 7; i++) {
            Path path1 = new Path();
            path1.moveTo(x_adjust, space_y * i);
            path1.lineTo(getWidth() - x_adjust, space_y * i);
            canvas.drawPath(path1, paint);
        }
    }
}
