/*
 * A vertical picker that draws adapter strings around a highlighted middle row, moves them by a
 * pixel offset, and snaps the chosen item back to the centre. Touches go to a GestureDetector
 * whose WheelGestureListener gets this view, and snap animation runs through a WheelScrollHandler
 * that also gets this view. The public fields scroller, lastScrollY, scrollingOffset and
 * isScrollingPerformed are the state this view shares with those two helpers. doScroll turns
 * accumulated pixels into whole-row item changes, and justify decides the final snap distance,
 * runs it on the Scroller and queues message 1.
 */
package com.valnolor.cpb.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valnolor.cpb.comm.App;

import java.util.ArrayList;
import java.util.List;

import unnamed.WheelGestureListener;
import unnamed.WheelScrollHandler;

/**
 * 滚轮选择控件：上下拖动或滑动选择一项，停下时对齐到中间一行
 */
public class WheelView extends View {

    /** 可见行数 */
    private static final int VISIBLE_ITEMS = 5;

    /** 对齐时小于此距离不再滚动 */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;

    public WheelAdapter adapter;
    /**
     * Index of the item drawn in the middle row; setCurrentItem keeps it within 0..count-1 unless
     * the adapter is missing or empty.
     */
    public int currentItem;
    /** 当前项相对中间一行的偏移(px) */
    public int scrollingOffset;
    public boolean isScrollingPerformed;
    public boolean isCyclic;
    public Scroller scroller;
    /**
     * Reset to 0 by justify before each new scroller run, so the run starts counting from zero.
     */
    public int lastScrollY;
    public Handler animationHandler;

    private GestureDetector gestureDetector;
    private TextPaint itemsPaint;
    private Paint centerPaint;
    private int itemHeight;
    /**
     * Told of every real index change made through setCurrentItem, including the ones made while
     * scrolling; setAdapter resets currentItem without notifying them.
     */
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new WheelGestureListener(this));
        // With long press on, GestureDetector stops reporting scrolls once a press is held still,
        // which would freeze a slow drag.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        animationHandler = new WheelScrollHandler(this);
        itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        itemsPaint.setTextSize(App.instance().sp2px(16));
        itemsPaint.setColor(Color.BLACK);
        itemsPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint = new Paint();
        centerPaint.setColor(0xFFE3F2FD);
        // Fixed row height used for measuring, drawing and turning pixel offsets into row steps.
        itemHeight = App.instance().dip2px(36);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // The offset and item are reset without telling listeners, because the old index has no
        // meaning for the new adapter.
        scrollingOffset = 0;
        currentItem = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // Clamps out-of-range requests instead of rejecting them: with 10 items, 12 becomes 9 and
        // -3 becomes 0. Listeners fire only if the clamped index differs from the current one.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void clearMessages() {
        // Drops both message kinds the handler uses, so a stale snap step cannot run after a new
        // one is queued.
        animationHandler.removeMessages(0);
        animationHandler.removeMessages(1);
    }

    /** 0：滑动结束后对齐；1：对齐结束 */
    public void setNextMessage(int message) {
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }

    public void startScrolling() {
        isScrollingPerformed = true;
    }

    public void finishScrolling() {
        isScrollingPerformed = false;
        invalidate();
    }

    /**
     * 按像素滚动，每滚过一行换一项
     */
    public void doScroll(int delta) {
        // A positive offset moves content down and brings earlier items to the centre. With
        // itemHeight 100, currentItem 5 and an offset of 250, steps is 2 and pos is 3. The
        // remaining offset is then 250 - 200 = 50.
        scrollingOffset += delta;
        int count = adapter.getItemsCount();
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (isCyclic && count > 0) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        int offset = scrollingOffset;
        setCurrentItem(pos);
        scrollingOffset = offset - steps * itemHeight;
        // Keeps the offset below twice the view height: with height 500, an offset of 1100 becomes
        // 1100 % 500 + 500 = 600.
        if (getHeight() > 0 && scrollingOffset > getHeight()) {
            scrollingOffset = scrollingOffset % getHeight() + getHeight();
        }
        invalidate();
    }

    /**
     * 把当前项对齐到中间一行
     */
    public void justify() {
        if (adapter == null) {
            return;
        }
        lastScrollY = 0;
        int offset = scrollingOffset;
        // A snap toward the neighbouring row is allowed only if that row exists in the offset's
        // direction, or if the wheel is cyclic.
        boolean canMove = offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1;
        if ((isCyclic || canMove) && Math.abs(offset) > itemHeight / 2) {
            // Past half a row, the snap target moves one row over. With itemHeight 100, an offset
            // of 70 becomes -30, while an offset of 40 stays 40.
            offset += offset < 0 ? itemHeight : -itemHeight;
        }
        // Distances of 1 px or less are not animated. The offset is zeroed and scrolling ends at
        // once.
        if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
            scroller.startScroll(0, 0, 0, offset, 400);
            setNextMessage(1);
        } else {
            scrollingOffset = 0;
            finishScrolling();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to five rows, and resolveSize lets the parent's EXACTLY or AT_MOST spec
        // override it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center = getHeight() / 2;
        canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        // Draws one extra row beyond each edge (i from -3 to 3), so rows sliding in and out are
        // visible while the offset is non-zero.
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = currentItem + i;
            if (isCyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            if (index < 0 || index >= count) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text != null) {
                // Subtracting half of descent + ascent (ascent is negative) moves the baseline so
                // the glyphs sit centred on the row's middle line.
                float y = center + i * itemHeight + scrollingOffset - (itemsPaint.descent() + itemsPaint.ascent()) / 2;
                canvas.drawText(text, getWidth() / 2, y, itemsPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the vertical drag that starts here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // An ACTION_UP that the detector did not consume (no fling) snaps right away; a consumed
        // one leaves the next step to the gesture listener.
        if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
            justify();
        }
        // Returning true on every event, even with no adapter, keeps the whole gesture stream
        // coming to this view.
        return true;
    }
}
