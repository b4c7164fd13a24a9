/*
 * Draws an intraday price line on a translucent SurfaceView: frame, dashed grid, time and price
 * labels, the line and a badge showing the current price. draw stores the price range, the cursor
 * price and the previous close. coordinateTransform then maps each price to a screen point, and a
 * fresh MyThread locks the surface canvas and paints one complete frame. The point list is rebuilt
 * inside the same SurfaceHolder lock the renderer holds while drawing. Positions come from
 * getWidth and getHeight at call time, so data should be set after layout.
 */
package com.valnolor.cpb.transaction.stock.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.gold.hhq.PriceSequence;

import java.util.ArrayList;
import java.util.List;

public class StockDrawWave extends SurfaceView implements SurfaceHolder.Callback {

    private MyThread myThread;
    /**
     * Screen points for the line, one per input price; rebuilt by coordinateTransform and null
     * after setRedraw.
     */
    public ArrayList<PriceSequence> priceSequences;
    public PriceSequence curPrice;
    // 自定义坐标数
    private float coorCount = 241;
    // 行情列表填充
    public static int padding = 1;
    // 边框线宽度
    private float borderWidth = 1;

    /**
     * Price range mapped to the plot's top and bottom; yesterdayClosePrice only matters when the
     * two are equal.
     */
    public float max_y;
    public float min_y;
    public float nonius;
    public float yesterdayClosePrice;
    /**
     * Height of the label strip under the frame; only the two-argument constructor sets it, so it
     * stays 0 otherwise.
     */
    public int TXT_H;
    private DisplayMetrics metric;
    private SurfaceHolder holder;

    private Bitmap mNoniusBg;

    private Paint mNoniusTextPaint;
    private Paint mNoniusBgPaint;

    private float mTextWidth;
    private float mTextHeight;
    private float mTextPadding;
    /**
     * When set, the max and min price labels and the current-price badge are not drawn.
     */
    private boolean mDelistMode;

    public StockDrawWave(Context context) {
        super(context);
        if (!isInEditMode()) {
            init();
        }
    }

    public StockDrawWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TXT_H = App.instance().dip2px(20);
            init();
        }
    }

    private void init() {
        holder = this.getHolder();
        holder.addCallback(this);
        // Puts the surface above the window; with the translucent format, uncovered pixels show
        // what lies behind.
        this.setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // The context must be an Activity, because the next line casts it to read the display
        // metrics.
        metric = new DisplayMetrics();
        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
    }

    private void initNonius() {
        mNoniusTextPaint = new Paint();
        mNoniusTextPaint.setAntiAlias(true);
        mNoniusTextPaint.setColor(getResources().getColor(R.color.text_color_dddddd));
        mNoniusTextPaint.setStrokeWidth(2);
        mNoniusTextPaint.setTextSize(App.instance().sp2px(10));

        mNoniusBgPaint = new Paint();
        mNoniusBgPaint.setDither(true);
        mNoniusBgPaint.setFilterBitmap(true);

        Paint.FontMetrics fm = mNoniusTextPaint.getFontMetrics();
        mNoniusBg = BitmapFactory.decodeResource(getResources(), R.drawable.transaction_time_sharing_data);
        // Line height of the badge font; ascent is negative, so descent minus ascent is positive.
        mTextHeight = (float) Math.ceil(fm.descent - fm.ascent);
        // Gap between the font top and its ascent, subtracted when centring the badge text
        // vertically.
        mTextPadding = (float) Math.ceil(fm.ascent - fm.top);
    }

    // 坐标转换
    public void coordinateTransform(List<Float> y_list) {

        // A null list counts as empty: no points are made and curPrice keeps its old value.
        if (y_list == null) {
            y_list = new ArrayList<Float>();
        }
        priceSequences = new ArrayList<PriceSequence>();

        // x轴标度
        float unit_x = (getWidth() - padding * 2) / (coorCount);
        // y轴标度
        float unit_y = (getHeight() * 0.9f - TXT_H - padding * 2);
        // 填充高度
        float padding_y = getHeight() * 0.1f / 2;
        float k = 0;
        // A flat range has nothing to scale by, so the line sits at the top (k 0) above
        // yesterday's close, at the bottom (k 1) below it, and mid-height otherwise.
        if (max_y == min_y) {
            if (min_y > yesterdayClosePrice) {
                k = 0;
            } else if (max_y < yesterdayClosePrice) {
                k = 1;
            } else {
                k = 0.5f;
            }
        }
        for (int i = 0; i < y_list.size(); i++) {
            if (max_y != min_y) {
                // k runs from 0 at max_y to 1 at min_y; e.g. max 10.5, min 10.0, price 10.2 gives
                // k 0.6, and with height 400, TXT_H 60, padding 1 the y is 20 + 298 × 0.6 = 198.8.
                k = (max_y - y_list.get(i)) / (max_y - min_y);
            }
            // coorCount sets the x step, not the number of points, so fewer prices leave the right
            // side empty.
            float left_x = padding + (i) * unit_x;
            priceSequences.add(new PriceSequence(left_x, padding_y + unit_y * k));
        }

        if (max_y == min_y) {
            if (min_y > yesterdayClosePrice) {
                k = 0;
            } else if (max_y < yesterdayClosePrice) {
                k = 1;
            } else {
                k = 0.5f;
            }
        }

        if (priceSequences.size() > 0) {
            if (max_y != min_y) {
                k = (max_y - nonius) / (max_y - min_y);
            }

            // x is one step past the last point; y uses the same k mapping applied to nonius.
            curPrice = new PriceSequence(priceSequences.get(priceSequences.size() - 1).x + unit_x, padding_y + unit_y * k);
        }

    }

    // 画布手动绘制
    public void draw() {
        if (priceSequences != null && priceSequences.size() > 0) {
            myThread = new MyThread(holder, this);// 创建一个绘图线程
            myThread.isRun = true;
            myThread.start();
        }
    }

    public void draw(List<Float> y_list, float max_y, float min_y, float nonius, float yesterdayClosePrice) {
        // Once the list holds more than 241 points, new data is ignored until setRedraw clears it.
        if (priceSequences !=null && priceSequences.size()>241){
            return;
        }

        // Takes the lock MyThread.run holds, so the fields and points are not changed mid-frame by
        // that renderer.
        synchronized (holder) {
            priceSequences = null;

            this.max_y = max_y;
            this.min_y = min_y;
            this.nonius = nonius;
            this.yesterdayClosePrice = yesterdayClosePrice;
            coordinateTransform(y_list);
        }
        myThread = null;
        myThread = new MyThread(holder, this);// 创建一个绘图线程
        myThread.isRun = true;
        myThread.start();

    }

    /**
     * Repaints without touching the data; with no points, only the frame, grid and labels appear.
     */
    public void drawCoordinate() {
        myThread = null;
        myThread = new MyThread(holder, this);// 创建一个绘图线程
        myThread.isRun = true;
        myThread.start();

    }

    /**
     * Moves only the badge position, and only if points already exist; the line itself is not
     * recomputed.
     */
    public void drawNonius(float nonius) {

        if (priceSequences != null && priceSequences.size() > 0) {
            this.nonius = nonius;
            // x轴标度
            float unit_x = (getWidth() - padding * 2) / (coorCount);
            // y轴标度
            float unit_y = (getHeight() * 0.9f - TXT_H - padding * 2);
            // 填充高度
            float padding_y = getHeight() * 0.1f / 2;

            float k = max_y != min_y ? (max_y - nonius) / (max_y - min_y)
                    : (min_y > yesterdayClosePrice ? 0 : (max_y < yesterdayClosePrice ? 1 : 0.5f));
            curPrice = new PriceSequence(priceSequences.get(priceSequences.size() - 1).x + unit_x, padding_y + unit_y * k);

            myThread = null;
            myThread = new MyThread(holder, this);// 创建一个绘图线程
            myThread.isRun = true;
            myThread.start();
        }

    }

    /**
     * 绘制出坐标线条
     */
    class MyThread extends Thread {
        private SurfaceHolder holder;
        private StockDrawWave drawWave;
        public boolean isRun;
        int space;
        int space_y;
        // 边框高度
        int frameH;

        public MyThread(SurfaceHolder holder, StockDrawWave drawWave) {
            this.holder = holder;
            this.drawWave = drawWave;
            this.isRun = true;
            // Grid geometry is taken from the view size when the thread is built: four columns
            // across, six rows over the height above the label strip.
            space = (drawWave.getWidth() - padding * 2) / 4;
            space_y = (drawWave.getHeight() - drawWave.TXT_H - padding * 2) / 6;

            frameH = drawWave.getHeight() - drawWave.TXT_H;
        }

        @Override
        public void run() {
            Canvas c = null;
            try {
                synchronized (holder) {
                    // lockCanvas returns null when the surface is not ready, and the frame is
                    // skipped; finally posts only a canvas that was actually locked.
                    c = holder.lockCanvas();// 获得画布
                    if (c == null)
                        return;
                    Log.e("wujun", "surface draw");

                    // 填充背景
                    c.drawColor(Util.transformColor(R.color.transaction_bg));
                    // 画出边框
                    drawFarme(c);
                    // 画出竖线
                    drawPortaitLines(c);
                    // 画出横线
                    drawLandscapeLines(c);
                    // 画X轴下标
                    drawCoordinateX(c);
                    // 画折线
                    if (drawWave.priceSequences != null && drawWave.priceSequences.size() > 0) {
                        // Drawn last so the line and badge paint over the grid.
                        drawWave(c);
                        if (!isDelistMode()) {
                            drawNonius(c);
                        }
                    }
                }
            } catch (Exception e) {
                // Drawing errors are printed and swallowed, so finally still posts the canvas.
                e.printStackTrace();
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }

        }

        private void drawNonius(Canvas canvas) {
            if (mNoniusTextPaint == null || mNoniusBgPaint == null) {
                // Paints and the badge bitmap are created lazily on the drawing thread the first
                // time the badge is needed.
                initNonius();
            }

            // The badge starts 2 dp left of and below the cursor point and is pulled back inside
            // the right and bottom edges when it would overflow.
            float x = (float) (Math.ceil(drawWave.curPrice.x - App.instance().dip2px(2)));
            if (x + mNoniusBg.getWidth() > drawWave.getWidth()) {
                x = drawWave.getWidth() - mNoniusBg.getWidth();
            }
            float y = (float) (Math.ceil(drawWave.curPrice.y + App.instance().dip2px(2)));
            if (y + mNoniusBg.getHeight() > drawWave.getHeight()) {
                y = drawWave.getHeight() - mNoniusBg.getHeight();
            }

            String noniusText= String.format("%.2f", StockDrawWave.this.nonius);
            mTextWidth = mNoniusTextPaint.measureText(noniusText);

            // Centres text in the bitmap: a 100 px wide bitmap with 40 px of text puts it 30 px
            // in; the baseline is centred the same way, then raised by mTextPadding.
            float textX = x + ((float) mNoniusBg.getWidth() - mTextWidth) / 2;
            float textY = y + ((float) mNoniusBg.getHeight() + mTextHeight) / 2 - mTextPadding;
            canvas.drawBitmap(mNoniusBg, x, y, mNoniusBgPaint);
            canvas.drawText(noniusText, textX, textY, mNoniusTextPaint);
        }

        // 画折线
        private void drawWave(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xff00a0e8);
            paint.setStrokeWidth(2);
            Path path = new Path();
            // Needs at least one point; run checks this before calling.
            path.moveTo(drawWave.priceSequences.get(0).x, drawWave.priceSequences.get(0).y);

            for (int i = 1; i < drawWave.priceSequences.size(); i++) {
                path.lineTo(drawWave.priceSequences.get(i).x, drawWave.priceSequences.get(i).y);
            }

            canvas.drawPath(path, paint);
        }

        // 画出边框
        private void drawFarme(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Util.transformColor(R.color.wave_frame));
            paint.setStrokeWidth(borderWidth);
            paint.setStyle(Paint.Style.STROKE);
            // The frame stops at frameH, leaving the TXT_H strip below for the time labels.
            canvas.drawRect(new Rect(padding, padding, drawWave.getWidth() - padding, frameH), paint);
        }

        // 画出竖线
        private void drawPortaitLines(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Util.transformColor(R.color.wave_line));
            // Dashes of 5 px on and 5 px off, starting 1 px into the pattern.
            paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));

            // 三条竖线把区域均分为4段
            for (int i = 1; i < 4; i++) {
                // Lines at space, 2·space and 3·space split the width into four columns.
                canvas.drawLine(space * i + padding, 0, space * i + padding, frameH, paint);
            }
        }

        // 画出横线
        private void drawLandscapeLines(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Util.transformColor(R.color.wave_line));
            paint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));

            for (int i = 1; i < 6; i++) {
                // Lines at multiples of space_y split the plot into six rows.
                canvas.drawLine(padding, i * space_y + padding, drawWave.getWidth() - padding, i * space_y + padding, paint);
            }

        }

        // 画X轴下标
        private void drawCoordinateX(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            float fontSize = App.instance().sp2px(10);
            paint.setTextSize(fontSize);
            paint.setColor(drawWave.getResources().getColor(R.color.text_color_999999));
            Paint.FontMetrics fm = paint.getFontMetrics();

            // ascent is negative, so this is usually negative; e.g. ascent -28 and descent 7 give
            // -21, putting the baseline at frameH + 36 inside the label strip.
            float fontH = paint.descent() + paint.ascent();

            // 文字下标
            float cellWidth = paint.measureText("09:30");
            float cellWidth_interval = paint.measureText("11:30/13:00");
            float cellHeight = frameH - fontH + 15;
            // 划线间隔， 画笔回退一个文字
            canvas.drawText("09:30", padding, cellHeight, paint);
            // The first label starts at the left edge, the last ends at the right edge, and those
            // between are centred on the vertical grid lines.
            canvas.drawText("10:30", space * 1 + padding - cellWidth / 2, cellHeight, paint);
            canvas.drawText("11:30/13:00", space * 2 + padding - cellWidth_interval / 2, cellHeight, paint);
            canvas.drawText("14:00", space * 3 + padding - cellWidth / 2, cellHeight, paint);
            canvas.drawText("15:00", space * 4 + padding - cellWidth, cellHeight, paint);

            int dip = App.instance().dip2px(4);
            float fontH2 = (float) Math.ceil(fm.descent - fm.ascent);

            if (!isDelistMode()) {
                String maxy = String.format("%.2f", drawWave.max_y);
                cellWidth = paint.measureText(maxy);
                // Price labels are right-aligned dip pixels from the edge: max near the top,
                // midpoint on the third row line, min just above the bottom.
                canvas.drawText(maxy, drawWave.getWidth() - dip - cellWidth, dip + fontH2, paint);
            }

            // y轴 显示
            String indy = String.format("%.2f", (drawWave.max_y + drawWave.min_y) * 0.5f);
            // The midpoint label is drawn even in delist mode; max 10.5 and min 10.0 show 10.25.
            cellWidth = paint.measureText(indy);
            canvas.drawText(indy, drawWave.getWidth() - dip - cellWidth, fontH2 + space_y * 3 + dip, paint);

            if (!isDelistMode()) {
                String miny = String.format("%.2f", drawWave.min_y);
                cellWidth = paint.measureText(miny);
                canvas.drawText(miny, drawWave.getWidth() - dip - cellWidth, space_y * 6 - dip, paint);
            }
        }

        /**
         * 清除画布，手动绘制出坐标线条
         */
        void ClearDraw() {
            synchronized (holder) {
                Canvas c = holder.lockCanvas(null);
                if (c == null) {
                    return;
                }
                try {
                    c.drawColor(Color.BLACK);
                    c.drawColor(Color.TRANSPARENT);

                    // 画出边框
                    drawFarme(c);
                    // 画出竖线
                    drawPortaitLines(c);
                    // 画出横线
                    drawLandscapeLines(c);
                    // 画X轴下标
                    drawCoordinateX(c);

                    // 画折线
                    drawWave(c);
                } finally {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.e("", "");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Drops the reference to the last drawing thread when the surface goes away.
        if (myThread != null) {
            myThread.isRun = false;
            myThread = null;
        }
    }

    /**
     * Empties and nulls the points under the holder lock; this lifts the 241-point guard in draw
     * and makes the no-argument draw do nothing until new data arrives.
     */
    public void setRedraw() {
        synchronized (holder) {
            if (priceSequences != null) {
                priceSequences.clear();
            }
            priceSequences = null;
        }
    }

    public void setDelistMode(boolean delistMode) {
        mDelistMode = delistMode;
    }

    public boolean isDelistMode() {
        return mDelistMode;
    }

    /** 设置坐标数 */
    public void setCoorCount(float coorCount) {
        // Takes effect at the next coordinateTransform or drawNonius; with 241, each step is a
        // 241st of the plot width.
        this.coorCount = coorCount;
    }

    public void setMetric(DisplayMetrics metric) {
        this.metric = metric;
    }
}
