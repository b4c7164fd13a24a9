/*
 * Implements an interactive 3x3 gesture pad that either records a new gesture in two passes or
 * checks one against a stored value. onTouchEvent hit-tests the finger against the nine Points
 * laid out by init on first draw and appends each newly touched point to sPoints. On ACTION_UP it
 * hands the sequence, encoded by currentPassword as space-separated indices, to the unlock or
 * setup logic. drawCanvas renders circle states, stretched line bitmaps between consecutive points
 * and a trailing line to the finger. Outcomes reach the OnCompleteListener as int constants, and
 * it is called without a null check, so setOnCompleteListener must precede any finished gesture.
 */
package com.valnolor.cpb.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valnolor.cpb.R;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.LockPrefs;

public class LockPatternView extends View {

    private Bitmap local_circle_original;
    private Bitmap local_circle_click;
    private Bitmap local_circle_click_error;
    private Bitmap local_line;
    private Bitmap local_line_error;
    private Bitmap local_circle_in_click;
    private Bitmap local_circle_in_error;
    private OnCompleteListener mCompleteListener;
    private Point[][] mPoints = new Point[3][3];
    /**
     * The gesture being drawn, in order; that order sets both the drawn lines and the digits of
     * currentPassword.
     */
    private List<Point> sPoints;
    private float viewWidth;
    private float viewHeight;
    /**
     * Last finger position away from any new circle; read only for the trailing line while
     * moveNoPoint is true.
     */
    private float moveX;
    private float moveY;
    private float circleDiameter = 0;
    private float in_circle_radicus = 0;
    /**
     * Half the outer circle height. It centres bitmaps in drawCanvas and is the hit radius in
     * selectPoint.
     */
    private float dis = 0;
    private Context mContext;
    private LockPrefs lockPrefs;
    private String currentPwd;
    private Matrix mMatrix = new Matrix();

    private boolean isFinish = false;
    /**
     * False from finger-up until reset; onTouchEvent ignores every event while it is false.
     */
    private boolean isTouch = true;

    /**
     * Setup step: true while the next drawing is the first entry of a new gesture, and cleared
     * after a valid first entry so the next drawing is compared with it. This is separate from the
     * isSet() method, which reads LockPrefs.
     */
    public boolean isSet = true;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean isCache = false;

    private boolean moveNoPoint = false;

    private int leaveNum = 5;

    /**
     * Codes passed to onComplete; LENGTH_SHORT and DRAW_AGAIN are also the repetitivePoint results
     * for a new and a repeated point.
     */
    private static final int LENGTH_SHORT = 0;
    private static final int DRAW_AGAIN = 1;
    private static final int DRAW_FALSE = 2;
    private static final int NOT_EQUAL_BEFORE = 3;
    private static final int LOCK_SUCCESS = 4;
    private static final int DRAW_FIVE_MORE = 5;

    public LockPatternView(Context context) {
        super(context);
        sPoints = new ArrayList<Point>();
        this.mContext = context;
        lockPrefs = LockPrefs.newInstance(context);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sPoints = new ArrayList<Point>();
        this.mContext = context;
        lockPrefs = LockPrefs.newInstance(context);
    }

    public LockPatternView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sPoints = new ArrayList<Point>();
        this.mContext = context;
        lockPrefs = LockPrefs.newInstance(context);
    }

    private void drawCanvas(Canvas canvas) {
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                Point point = mPoints[i][j];
                if (point.state == Point.STATE_CHECK) {
                    canvas.drawBitmap(local_circle_click, point.x - dis, point.y - dis, mPaint);
                    canvas.drawBitmap(local_circle_in_click, point.x - in_circle_radicus, point.y - in_circle_radicus, mPaint);
                } else if (point.state == Point.STATE_CHECK_ERROR) {
                    canvas.drawBitmap(local_circle_click_error, point.x - dis, point.y - dis, mPaint);
                    canvas.drawBitmap(local_circle_in_error, point.x - in_circle_radicus, point.y - in_circle_radicus, mPaint);
                } else {
                    canvas.drawBitmap(local_circle_original, point.x - dis, point.y - dis, mPaint);
                }
            }
        }

        // Joins each pair of consecutive gesture points with a line, then adds a segment to the
        // finger when it lies off any new circle. The paint alpha is restored afterwards.
        if (sPoints.size() > 0) {

            int defaultAlpha = mPaint.getAlpha();

            Point tp = sPoints.get(0);
            for (int i = 1; i < sPoints.size(); i++) {
                Point p = sPoints.get(i);
                drawLine(canvas, tp, p);
                tp = p;
            }
            if (moveNoPoint) {
                drawLine(canvas, tp, new Point((int) moveX, (int) moveY));
            }

            mPaint.setAlpha(defaultAlpha);
        }
    }

    private void addPoint(Point point) {
        sPoints.add(point);
    }

    /**
     * Rotates the canvas about a, stretches the horizontal line bitmap to the a–b distance,
     * centres it vertically on a, draws it, then undoes the rotation. For a=(100,100) and
     * b=(100,200), rotation is 90 and a 20-px-wide bitmap is scaled by 5. The error image is
     * chosen by b's state.
     */
    private void drawLine(Canvas canvas, Point a, Point b) {
        float distance = (float) distance(a.x, a.y, b.x, b.y);
        float rotation = caculateDegree(a, b);
        canvas.rotate(rotation, a.x, a.y);
        mMatrix.setScale(distance / local_line.getWidth(), 1);
        mMatrix.postTranslate(a.x, a.y - local_line.getHeight() / 2);
        if (b.state == Point.STATE_CHECK_ERROR)
            canvas.drawBitmap(local_line_error, mMatrix, mPaint);
        else
            canvas.drawBitmap(local_line, mMatrix, mPaint);
        canvas.rotate(-rotation, a.x, a.y);
    }

    /**
     * 画笔旋转的角度
     */
    private float caculateDegree(Point a, Point b) {
        // atan2 of a minus b points from b to a, and adding 180 turns it toward b, giving 0 to
        // 360. With b directly right of a, atan2 yields 180, so the result is 360, the same as no
        // rotation.
        double lambda = Math.atan2(a.y - b.y, a.x - b.x);
        return (float) (Math.toDegrees(lambda)) + 180;
    }

    /**
     * 两点间距离
     */
    private double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
    }

    private boolean isSet() {
        return lockPrefs.getSetFlag();
    }

    /**
     * 手势是否重复 重复返回1 不重复返回0
     */
    private int repetitivePoint(Point point) {
        return sPoints.contains(point) ? DRAW_AGAIN : LENGTH_SHORT;
    }

    /**
     * 将手势轨迹标记为错误，稍后重置
     */
    private void checkError() {
        for (Point point : sPoints) {
            point.state = Point.STATE_CHECK_ERROR;
        }

        // After 100 ms a Timer thread clears the gesture; postInvalidate is used because run is
        // not on the UI thread.
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                reset();
                postInvalidate();
            }
        };
        timer.schedule(task, 100);
    }

    /**
     * Unlock mode. Success needs a matching gesture and a stored attempt count above zero.
     * Otherwise DRAW_FALSE is reported, followed by DRAW_FIVE_MORE when this was the last try the
     * stored count allowed (the listener stores the lowered count only after this returns).
     */
    private void beforeCheck() {
        // The current index string goes to PasswordEncrypt.checkGesture to be compared with the
        // stored gesture.
        boolean flag = PasswordEncrypt.checkGesture(currentPassword());
        if (!(flag && lockPrefs.getLeaveNum() > 0)) {
            checkError();
            leaveNum--;
            mCompleteListener.onComplete(DRAW_FALSE);
            if (lockPrefs.getLeaveNum() <= 1) {
                mCompleteListener.onComplete(DRAW_FIVE_MORE);
                isTouch = false;
            }
            return;
        }
        // Clearing before LOCK_SUCCESS leaves the pad empty and accepting touches.
        reset();
        mCompleteListener.onComplete(LOCK_SUCCESS);
    }

    /**
     * 重置圆点以及手势路线轨迹
     */
    private void reset() {
        // reset is the only place that sets isTouch back to true. Because ACTION_UP disables
        // touch, each finished gesture must reach reset, directly or through the checkError timer,
        // before input resumes.
        for (Point point : sPoints) {
            point.state = Point.STATE_NORMAL;
        }
        sPoints.clear();
        isTouch = true;
    }

    private Point selectPoint(float x, float y) {
        for (int i = 0; i < mPoints.length; i++) {
            for (int j = 0; j < mPoints[i].length; j++) {
                Point point = mPoints[i][j];
                // The hit needs a distance strictly below dis. The first match in row-major order
                // wins, and the null check covers calls before init.
                if (point != null && Math.sqrt((point.x - x) * (point.x - x) + (point.y - y) * (point.y - y)) < dis) {
                    return point;
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isCache) {
            init();
        }
        drawCanvas(canvas);
    }

    private void init() {
        local_circle_original = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_circle_normal);
        local_circle_click = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_circle_click);
        local_circle_click_error = BitmapFactory
                .decodeResource(getResources(), R.drawable.gesture_circle_error);
        local_line = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_line);
        local_line_error = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_line_error);
        local_circle_in_click = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_circle_in_click);
        local_circle_in_error = BitmapFactory.decodeResource(getResources(), R.drawable.gesture_circle_in_error);

        float deviationX = 0;
        float deviationY = 0;
        viewWidth = getWidth();
        viewHeight = getHeight();
        float side = viewWidth;
        float valueX;
        float valueY;

        if (viewWidth > viewHeight) {
            deviationX = (viewWidth - viewHeight) / 2;
            viewWidth = viewHeight;
            side = viewWidth;
        }

        if (viewWidth < viewHeight) {
            deviationY = (viewHeight - viewWidth) / 2;
            viewHeight = viewWidth;
        }

        // Outer circles are inset by a sixth of the side, so centres are side/3 apart. For
        // 300x400, deviationY becomes 50 + (300 % 16)/2 = 56, giving columns 50, 150, 250 and rows
        // 106, 206, 306.
        valueX = 1f * side / 6;// 横距离
        valueY = valueX;

        deviationY = deviationY
                + (side % (float) (2 * 4 * 2)) / 2;

        // Circles end up 1.2 times valueX wide, 60 px when valueX is 50, leaving 40 px between
        // neighbours. Lines and inner circles share the factor so their proportions hold.
        if (local_circle_original.getWidth() > valueX) {
            float scale = 1.2f * valueX / local_circle_original
                    .getWidth();
            local_circle_original = BitmapUtil.zoom(local_circle_original, scale);
            local_circle_click = BitmapUtil.zoom(local_circle_click, scale);
            local_circle_click_error = BitmapUtil.zoom(
                    local_circle_click_error, scale);
            local_line = BitmapUtil.zoom(local_line, scale);
            local_line_error = BitmapUtil.zoom(local_line_error, scale);
            local_circle_in_click = BitmapUtil.zoom(local_circle_in_click,
                    scale);
            local_circle_in_error = BitmapUtil.zoom(local_circle_in_error,
                    scale);

        }

        circleDiameter = local_circle_original.getHeight();

        // Integer division happens before widening to float, so an odd height such as 25 gives 12.
        in_circle_radicus = local_circle_in_click.getHeight() / 2;

        mPoints[0][0] = new Point(deviationX + valueX, deviationY
                + valueY);
        mPoints[0][1] = new Point(viewWidth / 2 + deviationX, deviationY
                + valueY);
        mPoints[0][2] = new Point(deviationX + viewWidth - valueX,
                deviationY + valueY);
        mPoints[1][0] = new Point(deviationX + valueX, viewHeight / 2
                + deviationY);
        mPoints[1][1] = new Point(viewWidth / 2 + deviationX, viewHeight / 2
                + deviationY);
        mPoints[1][2] = new Point(deviationX + viewWidth - valueX,
                viewHeight / 2 + deviationY);
        mPoints[2][0] = new Point(deviationX + valueX, deviationY
                + viewHeight - valueY);
        mPoints[2][1] = new Point(viewWidth / 2 + deviationX, deviationY
                + viewHeight - valueY);
        mPoints[2][2] = new Point(deviationX + viewWidth - valueX,
                deviationY + viewHeight - valueY);

        // 给九个圈依次编号
        int index = 0;
        // Indices 0 to 8 in row-major order; these are the digits currentPassword emits.
        for (Point[] ps : mPoints) {
            for (Point p : ps) {
                p.index = index++;
            }
        }

        // Set last, but before any draw or hit test reads it, because init only runs from onDraw.
        dis = circleDiameter / 2;

        isCache = true;

    }

    /**
     * 获取触屏 ACTION_DOWN 判断触摸坐标是否在圆点中
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isTouch) {
            return false;
        }

        // Cleared on each event, so the trailing line shows only while the latest MOVE lies off a
        // new circle.
        moveNoPoint = false;
        isFinish = false;
        // These locals shadow the fields; the fields are written only when a trailing line is
        // needed.
        float moveX = event.getX();
        float moveY = event.getY();
        Point point = null;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                point = selectPoint(moveX, moveY);
                break;

            case MotionEvent.ACTION_MOVE:
                point = selectPoint(moveX, moveY);
                if (point == null) {
                    moveNoPoint = true;
                    this.moveX = moveX;
                    this.moveY = moveY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The circle under the lifted finger is not added, because the block below
                // requires !isFinish. It counts only if reached during DOWN or MOVE.
                point = selectPoint(moveX, moveY);
                isFinish = true;
                isTouch = false;
                break;
        }

        // A new circle is marked checked and appended; a repeated one only extends the trailing
        // line, so each circle enters a gesture at most once.
        if (point != null && !isFinish) {
            int flag = repetitivePoint(point);
            if (flag == DRAW_AGAIN) {
                moveNoPoint = true;
                this.moveX = moveX;
                this.moveY = moveY;
            }
            if (flag == LENGTH_SHORT) {
                point.state = Point.STATE_CHECK;
                addPoint(point);
            }
        }

        if (isFinish) {
            // When the stored LockPrefs flag is false this is an unlock attempt; otherwise the
            // two-pass setup runs, governed by the field isSet.
            if (!isSet()) {

                beforeCheck();

            } else {
                if (sPoints.size() < 4) {
                    mCompleteListener.onComplete(LENGTH_SHORT);
                }

                if (isSet) {
                    if (sPoints.size() < 4) {
                        mCompleteListener.onComplete(LENGTH_SHORT);
                    } else {
                        // A first entry of four or more points is kept as its index string, and
                        // the next drawing must match it.
                        currentPwd = currentPassword();
                        mCompleteListener.onComplete(DRAW_AGAIN);
                        isSet = false;
                    }
                } else {
                    // On mismatch isSet stays false, so the following drawing is again compared
                    // with the same first entry.
                    if (!verifyPassword()) {
                        checkError();
                        mCompleteListener.onComplete(NOT_EQUAL_BEFORE);
                    } else {
                        reset();
                        mCompleteListener.onComplete(LOCK_SUCCESS);
                    }
                }
                // Clears the trace and re-enables touch after every setup-path gesture.
                reset();
            }
        }
        postInvalidate();
        return true;
    }

    /**
     * 密码一致性校验
     */
    protected boolean verifyPassword() {
        // currentPwd is null before a first entry, and String.equals(null) returns false, so
        // verification fails then.
        return currentPassword().equals(getPassword());
    }

    /**
     * 获取当前密码
     */
    public String currentPassword() {
        // Points 0, 4 and 8 build " 0 4 8", trimmed to "0 4 8", the digit-and-space format
        // LockPatternSmallView.drawPoint reads.
        StringBuffer sb = new StringBuffer();
        for (Point p : sPoints) {
            sb.append(" ");
            sb.append(p.index);
        }
        return sb.toString().trim();
    }

    public String getPassword() {
        // The first setup entry, or null until one has been saved.
        return currentPwd;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.mCompleteListener = listener;
    }

    /**
     * Receives one int code per call; one finished gesture can cause several calls, such as
     * DRAW_FALSE followed by DRAW_FIVE_MORE.
     */
    public static interface OnCompleteListener {
        public abstract void onComplete(int flag);
    }

}
