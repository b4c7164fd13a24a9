/*
 * Draws one frame of an intraday price chart onto the surface held by a SurfaceHolder. Each pass
 * locks the canvas and draws a border, a dashed grid, time and price labels, the price polyline
 * and a boxed readout of the cursor value, then posts the canvas. All sizes and data come from the
 * DrawWave view: width, height, the x_adjust margin, the TXT_H label strip, min_y/max_y,
 * priceSequences, curPrice and nonius. The constructor computes the grid spacing once, so the view
 * must already have its size when the thread is built. run draws a single frame, and ClearDraw
 * draws one on the caller's thread; both lock on the holder.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.transaction.comm.Util;

import unnamed.LogUtil;

class MyThread extends Thread {
    private SurfaceHolder holder;
    private DrawWave drawWave;
    Bitmap bitmap;
    public boolean isRun;
    int frameH;
    int space;// x轴间隔
    int space_y;// y轴间隔

    private final static String Tag = "DrawWaveThread";

    public MyThread(SurfaceHolder holder, DrawWave drawWave) {
        this.holder = holder;
        this.drawWave = drawWave;
        this.isRun = true;
        // 左右各留出 x_adjust 的边距
        space = (drawWave.getWidth() - drawWave.x_adjust * 2) / 11;// x轴共有11个单位
        // Example: height 380 and TXT_H 30 give 350 / 7 = 50 px per band. The strip under frameH
        // holds the time labels.
        space_y = (drawWave.getHeight() - drawWave.TXT_H) / 7;
        frameH = drawWave.getHeight() - drawWave.TXT_H;
    }

    /**
     * 画x轴坐标
     *
     * @param canvas
     */
    private void drawCoordinateX(Canvas canvas) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setTextSize(App.instance().sp2px(14));
        p.setColor(0xff666666);

        Paint.FontMetrics fm = p.getFontMetrics();

        float topY = fm.top;// 基线到字体上边框的距离
        float ascentY = fm.ascent;// 基线到字体推荐上边界的距离
        float descentY = fm.descent;// 基线到字体推荐下边界的距离
        float bottomY = fm.bottom;// 基线到字体下边框的距离

        float height = Math.abs(bottomY - topY);
        String timeStr = "21:00";
        float width = p.measureText(timeStr);
        // 时间值均在边框下方
        float y = frameH - topY;
        canvas.drawText(timeStr, drawWave.x_adjust, y, p);

        // 中间及最后的时间点
        canvas.drawText("23:00", space * 4 + drawWave.x_adjust - width / 2, y, p);
        canvas.drawText("01:00", space * 8 + drawWave.x_adjust - width / 2, y, p);
        canvas.drawText("02:30", space * 11 + drawWave.x_adjust - width, y, p);

        p.setTextAlign(Paint.Align.RIGHT);

        // 画笔已改为居右对齐，所以价格值的x坐标是文字的右端
        float verticalPadding = App.instance().dip2px(5f);
        float rightX = drawWave.getWidth() - drawWave.x_adjust - App.instance().dip2px(3f);
        String str = String.format("%.2f", Float.valueOf(drawWave.max_y));
        // The top of the max label sits verticalPadding below the frame top.
        canvas.drawText(str, rightX, -topY + verticalPadding, p);// 最大值
        // frameH / 2 is integer division, so the mid label's baseline can be half a pixel high.
        float midY = frameH / 2;
        str = String.format("%.2f", Float.valueOf((drawWave.min_y + drawWave.max_y) * 0.5f));
        canvas.drawText(str, rightX, midY, p);// 中间值
        // The bottom of the min label sits verticalPadding above frameH.
        float minY = frameH - bottomY - verticalPadding;
        str = String.format("%.2f", Float.valueOf(drawWave.min_y));
        canvas.drawText(str, rightX, minY, p);// 最小值
    }

    /**
     * 画边框
     *
     * @param c
     */
    private void drawFarme(Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Util.transformColor(R.color.wave_frame));
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.STROKE);
        Rect rect = new Rect(drawWave.x_adjust, 0, drawWave.getWidth() - drawWave.x_adjust, frameH);
        c.drawRect(rect, p);
    }

    /**
     * 画横虚线
     *
     * @param c
     */
    private void drawLandscapeLines(Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Util.transformColor(R.color.wave_line));
        // Dashes are 5 px on and 5 px off, starting 1 px into the pattern.
        p.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));

        // 横线6条
        for (int i = 1; i < 7; i++) {
            c.drawLine(drawWave.x_adjust, space_y * i, drawWave.getWidth() - drawWave.x_adjust, space_y * i, p);
        }
    }

    /**
     * 画游标尺
     *
     * @param c
     */
    private void drawNonius(Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(drawWave.getResources().getColor(R.color.text_color_ffffff));
        p.setStrokeWidth(2);
        p.setTextSize(App.instance().sp2px(14));

        Paint.FontMetrics fm = p.getFontMetrics();
        float topY = fm.top;// 基线到字体上边框的距离
        float ascentY = fm.ascent;// 基线到字体推荐上边界的距离
        float descentY = fm.descent;// 基线到字体推荐下边界的距离
        float bottomY = fm.bottom;// 基线到字体下边框的距离
        float heightY = Math.abs(bottomY - topY);

        String str = String.format("%.2f", Float.valueOf(drawWave.nonius));
        float width = p.measureText(str);

        float padding = App.instance().dip2px(2f);// 图片四周的留白
        Paint bitmapPaint = new Paint();
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        // The resource is decoded again on every call. The local copy is then scaled to fit the
        // text.
        bitmap = BitmapFactory.decodeResource(drawWave.getResources(), R.drawable.transaction_time_sharing_data);
        // The box is the text size plus padding on each side. Example: text 40x18, margin 4
        // gives 48x26.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (2 * padding + width), (int) (2 * padding + heightY), true);
        int w = (int) (width + 2 * padding);
        int h = (int) (heightY + 2 * padding);

        float x1 = drawWave.getWidth() - drawWave.x_adjust;
        // 右边放不下时，图片画在当前价格点的左侧
        if (x1 - w > drawWave.curPrice.x) {
            x1 = drawWave.curPrice.x;// 原点
        } else {
            x1 = drawWave.curPrice.x - w;
        }

        float y1 = frameH;
        // 下边放不下时，图片画在当前价格点的上方
        if (y1 - h > drawWave.curPrice.y) {
            y1 = drawWave.curPrice.y;
        } else {
            y1 = drawWave.curPrice.y - h;
        }

        c.drawBitmap(scaled, x1, y1, bitmapPaint);
        // ascent is negative, so the baseline drops by the ascent height and the text starts
        // padding inside the box.
        c.drawText(String.format("%.2f", Float.valueOf(drawWave.nonius)), x1 + padding, y1 + padding - ascentY, p);

        LogUtil.logError(Tag, "topY=" + topY + ",ascentY=" + ascentY + ",descentY=" + descentY + ",bottomY=" + bottomY);
    }

    /**
     * 画竖线
     *
     * @param c
     */
    private void drawPortaitLines(Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(Util.transformColor(R.color.wave_line));
        p.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));

        // 竖线5条
        for (int i = 0; i < 5; i++) {
            // i = 0..4 puts lines at units 2, 4, 6, 8 and 10, one per hour of the time axis.
            c.drawLine(drawWave.x_adjust + 2 * space * (i + 1), 0, drawWave.x_adjust + 2 * space * (i + 1), frameH, p);
        }
    }

    /**
     * 画分时线
     *
     * @param c
     */
    private void drawWave(Canvas c) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xff00a0e8);
        p.setStrokeWidth(2);

        Path path = new Path();
        // At least one point is required or get(0) throws. run checks for this, but ClearDraw does
        // not.
        path.moveTo(drawWave.priceSequences.get(0).x, drawWave.priceSequences.get(0).y);
        for (int i = 1; i < drawWave.priceSequences.size(); i++) {
            path.lineTo(drawWave.priceSequences.get(i).x, drawWave.priceSequences.get(i).y);
        }
        // 连到当前价格点
        path.lineTo(drawWave.curPrice.x, drawWave.curPrice.y);
        c.drawPath(path, p);
    }

    void ClearDraw() {
        Canvas c = null;
        synchronized (holder) {
            // lockCanvas returns null while the surface is unavailable. In that case nothing is
            // drawn or posted.
            c = holder.lockCanvas(null);
            if (c == null) {
                return;
            }
            try {
                c.drawColor(0xFF000000);
                c.drawColor(0);
                drawFarme(c);
                drawPortaitLines(c);
                drawLandscapeLines(c);
                drawCoordinateX(c);
                drawWave(c);
            } finally {
                // Posting in finally releases the surface lock even if a draw step throws.
                holder.unlockCanvasAndPost(c);// 结束锁定画图，并提交改变。
            }

        }
    }

    @Override
    public void run() {
        Canvas c = null;
        try {
            synchronized (holder) {
                c = holder.lockCanvas();

                if (c != null) {
                    Log.e("run", "draw");
                    c.drawColor(Util.transformColor(R.color.transaction_bg));
                    drawFarme(c);
                    drawPortaitLines(c);
                    drawLandscapeLines(c);
                    drawCoordinateX(c);

                    // Returning here still runs the outer finally, so a frame with grid and labels
                    // but no price line is posted.
                    if (drawWave.priceSequences == null || drawWave.priceSequences.size() <= 0) {
                        return;
                    }

                    drawWave(c);

                    drawNonius(c);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);// 结束锁定画图，并提交改变。
            }
        }
    }
}
