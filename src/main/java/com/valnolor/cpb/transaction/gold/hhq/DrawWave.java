/*
 * Draws a price line chart on a transparent SurfaceView placed on top of other views. draw takes a
 * price list plus bounds and widens the bounds to fit every price and the current price.
 * coordinateTransform then maps the first 330 prices at most to pixel points in priceSequences,
 * and puts a marker point, curPrice, just after the last point. drawNonius moves only that marker,
 * widening the range if needed. draw, drawNonius and drawCoordinate each start a new MyThread
 * given the holder and this view. surfaceDestroyed clears that thread's isRun flag.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnolor.cpb.comm.App;

import java.util.ArrayList;
import java.util.List;

public class DrawWave extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private DisplayMetrics metric;
    private MyThread myThread;
    /**
     * Caps the stored points and is the default number of horizontal steps.
     */
    private final static int MAX_RECORDS = 330;
    /**
     * Horizontal steps across the width. With 330 steps, a 700 px view and x_adjust 20, each step
     * is (700 - 40) / 330 = 2 px.
     */
    private float coorCount = MAX_RECORDS;
    public PriceSequence curPrice;
    float max_y;
    float min_y;
    /**
     * Current price that the marker point is placed at.
     */
    float nonius;
    /**
     * Padding in pixels kept on both the left and right edges.
     */
    public int x_adjust = 20;
    /**
     * Pixel height of 30 dp in the two-argument constructor; it stays 0 when the one-argument
     * constructor is used.
     */
    public int TXT_H ;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    public DrawWave(Context context) {
        super(context);
        // Inside the layout editor nothing is set up: no holder callback and no metrics.
        if(isInEditMode())return;
        mInflater = LayoutInflater.from(context);
        init();

    }

    private void init() {
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);

        metric = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metric);
    }

    public DrawWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(isInEditMode())return;
        this.TXT_H = App.instance().dip2px(30);
        mInflater = LayoutInflater.from(context);
        init();
    }

    public void coordinateTransform(List<Float> price) {
        if (price == null) {
            price = new ArrayList<Float>();
        }
        priceSequences = new ArrayList<PriceSequence>();
        // Width of one step between neighbouring points, as in the coorCount example.
        float xIn = (getWidth() - x_adjust * 2f) / coorCount;
        // Pixels per price unit over 90% of the height minus the text band. Example: height 400,
        // TXT_H 90, range 5 gives (360 - 90) / 5 = 54. A flat range draws along the top.
        float yIn = max_y != min_y ? (getHeight() * 0.9f - TXT_H) / (max_y - min_y) : 0;
        // The top margin is half of the 10% of height left over by the plot, for example 20 px on
        // a 400 px view.
        float yIni = getHeight() * 0.1f / 2;
        for (int i = 0; i < price.size(); i++) {
            // Points beyond the 330th are dropped.
            if (i == MAX_RECORDS) {
                break;
            }
            // Higher prices get smaller y values and so sit nearer the top; max_y lands exactly at
            // yIni.
            priceSequences.add(new PriceSequence(x_adjust + i * xIn, yIni
                    + yIn * (max_y - price.get(i))));
        }
        if (priceSequences.size() > 0) {
            // The marker sits one step right of the last point. When all 330 points are used, it
            // sits on the last point's x instead.
            float x = priceSequences.get(priceSequences.size() - 1).x
                    + (priceSequences.size() == MAX_RECORDS ? 0 : xIn);
            curPrice = new PriceSequence(x, yIni + yIn * (max_y - nonius));
        }
    }

    public void draw(List<Float> price, float max_y, float min_y, float curPrice) {
        if (priceSequences == null
                || priceSequences.size() <= MAX_RECORDS) {
            this.max_y = max_y;
            this.min_y = min_y;
            // The given bounds only ever widen. Bounds 10 to 12 with prices 9 and 13 become 9 to
            // 13.
            for (float item : price) {
                if (item<this.min_y) {
                    this.min_y = item;
                }else if (item>this.max_y) {
                    this.max_y = item;
                }
            }

            if (curPrice>this.max_y) {
                this.max_y = curPrice;
            }else if (curPrice<this.min_y) {
                this.min_y = curPrice;
            }

            nonius = curPrice;

            coordinateTransform(price);
            // Each call starts a new thread, with isRun set before start.
            myThread = null;
            myThread = new MyThread(holder, this);
            myThread.isRun = true;
            myThread.start();
        }
    }

    public void drawCoordinate() {
        myThread = null;
        myThread = new MyThread(holder, this);
        myThread.isRun = true;
        myThread.start();
    }

    public void drawNonius(float curPrice) {
        // Does nothing until draw has produced at least one point.
        if (priceSequences == null
                || priceSequences.size() <= 0 ) {
            return;
        }
        if (curPrice>max_y) {
            this.max_y = curPrice;
        }else if (curPrice<this.min_y) {
            this.min_y = curPrice;
        }
        nonius = curPrice;
        float xIn = (getWidth() - x_adjust * 2f) / coorCount;
        // The existing points keep the positions from the last draw; only the marker uses the
        // possibly widened range.
        float yIn = this.max_y != this.min_y ? (getHeight() * 0.9f - TXT_H) / (this.max_y - this.min_y) : 0;
        float yIni = getHeight() * 0.1f / 2;
        float x = priceSequences.get(priceSequences.size() - 1).x
                + (priceSequences.size() == MAX_RECORDS ? 0 : xIn);
        float y = yIni + yIn * (this.max_y - curPrice);
        this.curPrice = new PriceSequence(x, y);
        myThread = null;
        myThread = new MyThread(holder, this);
        myThread.isRun = true;
        myThread.start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("", "");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing isRun is the only stop signal this view gives its thread.
        if (myThread != null) {
            myThread.isRun = false;
            myThread = null;
        }
    }

    public void setCoorCount(float coorCount) {
        this.coorCount = coorCount;
    }

    public void setMetric(DisplayMetrics metric) {
        this.metric = metric;
    }

    public ArrayList<PriceSequence> priceSequences;

    LayoutInflater mInflater;

}
