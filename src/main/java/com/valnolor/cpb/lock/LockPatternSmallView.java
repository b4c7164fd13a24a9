/*
 * Shows a 3x3 grid of circle bitmaps that does not respond to touch, drawing the circles named by
 * a digit string in their selected image. The first onDraw runs init, which decodes both bitmaps
 * and shrinks them when they are too large. It then places nine Points around the centre of the
 * largest centred square and caches the result behind isCache. drawPoint copies the grid into
 * sPoints, marks the listed circles checked and requests a redraw, and clearPoint returns them to
 * normal. Both read mPoints, so at least one draw must have run init before either is called.
 */
package com.valnolor.cpb.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valnolor.cpb.R;

import java.util.ArrayList;
import java.util.List;

public class LockPatternSmallView extends View {

    private Bitmap local_circle_original;
    private Bitmap local_circle_click;
    private Point[][] mPoints = new Point[3][3];
    /**
     * Points handed over by drawPoint; clearPoint resets exactly these and empties the list.
     */
    private List<Point> sPoints;
    private float viewWidth;
    private float viewHeight;
    private float circleDiameter = 0;
    /**
     * Half the circle height; drawCanvas subtracts it from each Point so the bitmap is centred on
     * that Point.
     */
    private float dis = 0;
    private boolean isCache = false;


    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternSmallView(Context context) {
        super(context);
        sPoints = new ArrayList<Point>();
    }

    public LockPatternSmallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sPoints = new ArrayList<Point>();
    }

    private void drawCanvas(Canvas canvas) {
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                Point point = mPoints[i][j];
                if (point.state == Point.STATE_CHECK) {
                    canvas.drawBitmap(local_circle_click, point.x - dis, point.y - dis, mPaint);
                } else {
                    canvas.drawBitmap(local_circle_original, point.x - dis, point.y - dis, mPaint);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout needs getWidth and getHeight, so it waits for the first draw, after layout;
        // isCache keeps later draws on that first layout without decoding again.
        if (!isCache) {
            init();
        }
        drawCanvas(canvas);
    }

    private void init() {
        local_circle_original = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_circle_top_normal);
        local_circle_click = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_circle_top_click);
        float deviationX = 0;
        float deviationY = 0;
        viewWidth = getWidth();
        viewHeight = getHeight();
        float side = viewWidth;
        float valueX;

        // Crops the view to a centred square: 500x300 gives deviationX 100 and viewWidth 300,
        // while 300x400 gives deviationY 50 and viewHeight 300. Equal sides skip both branches.
        if (viewWidth > viewHeight) {
            deviationX = (viewWidth - viewHeight) / 2;
            viewWidth = viewHeight;
            side = viewWidth;
        }

        if (viewWidth < viewHeight) {
            deviationY = (viewHeight - viewWidth) / 2;
            viewHeight = viewWidth;
        }

        valueX = 1f * side / 6;// 横距离

        float circleWidth = side / 2;

        // The remainder of the side modulo 16, halved, moves the grid down: side 300 leaves 12,
        // adds 6, so the portrait example ends with deviationY 56.
        float deviation = (side % (float) (2 * 4 * 2)) / 2;
        deviationY = deviationY + deviation;

        // Bitmaps wider than a sixth of the side are shrunk, and both states use the same factor
        // so they stay the same size: an 80-px circle on side 300 gets scale 50/80 = 0.625.
        if (local_circle_original.getWidth() > valueX) {
            float scale = 1f * valueX / local_circle_original
                    .getWidth();
            local_circle_original = BitmapUtil.zoom(local_circle_original, scale);
            local_circle_click = BitmapUtil.zoom(local_circle_click, scale);

            circleWidth = local_circle_original.getWidth() / 2;

        }
        Log.i("whatde", "value: X - " + deviationX + " Y - " + deviationY + " circleWidth - " + circleWidth + " viewWidth - " + viewWidth + " viewHeight - " + viewHeight + " deviation" + deviation);

        circleDiameter = local_circle_original.getHeight();

        // Centres sit dis*3, or 1.5 diameters, apart. With a 50-px circle in the portrait example,
        // columns fall at 75, 150 and 225 and rows at 131, 206 and 281.
        dis = circleDiameter / 2;

        mPoints[0][0] = new Point(viewWidth / 2 + deviationX - dis * 3, viewHeight / 2 + deviationY - dis * 3);
        mPoints[0][1] = new Point(viewWidth / 2 + deviationX, viewHeight / 2 + deviationY - dis * 3);
        mPoints[0][2] = new Point(viewWidth / 2 + deviationX + dis * 3, viewHeight / 2 + deviationY - dis * 3);
        mPoints[1][0] = new Point(viewWidth / 2 + deviationX - dis * 3, viewHeight / 2 + deviationY);
        mPoints[1][1] = new Point(viewWidth / 2 + deviationX, viewHeight / 2 + deviationY);
        mPoints[1][2] = new Point(viewWidth / 2 + deviationX + dis * 3, viewHeight / 2 + deviationY);
        mPoints[2][0] = new Point(viewWidth / 2 + deviationX - dis * 3, viewHeight / 2 + deviationY + dis * 3);
        mPoints[2][1] = new Point(viewWidth / 2 + deviationX, viewHeight / 2 + deviationY + dis * 3);
        mPoints[2][2] = new Point(viewWidth / 2 + deviationX + dis * 3, viewHeight / 2 + deviationY + dis * 3);

        // 给九个圈依次编号
        int index = 0;
        // Row-major numbering: mPoints[i][j] gets index 3i+j.
        for (Point[] ps : mPoints) {
            for (Point p : ps) {
                p.index = index++;
            }
        }
        isCache = true;
    }


    //清理状态
    public void clearPoint() {
        for (Point p : sPoints) {
            p.state = Point.STATE_NORMAL;
        }
        sPoints.clear();
        // postInvalidate lets callers clear from a thread other than the UI thread.
        postInvalidate();
    }

    public void drawPoint(String pattern) {

        pattern = pattern.trim();

        // The first nine entries are in row-major order, so list position equals index and digit d
        // selects mPoints[d/3][d%3]. Each call appends another nine, and get only reads the first
        // nine.
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                Point point = mPoints[i][j];
                sPoints.add(point);
            }
        }

        int index;

        // For "0 4 8" the spaces are skipped, which lights the diagonal from top-left to
        // bottom-right.
        for (int i = 0; i < pattern.length(); i++) {

            char item = pattern.charAt(i);
            // Only the characters '0' to '8' count; anything else is skipped.
            if (item < 57 && item > 47) {
                index = Integer.parseInt(item + "");
                Point point = sPoints.get(index);
                point.state = Point.STATE_CHECK;
            }
        }

        postInvalidate();
    }
}
