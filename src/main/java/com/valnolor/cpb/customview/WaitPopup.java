/*
 * Shows a waiting overlay with a spinning image over an Activity's content. It does this by adding
 * a screen-sized frame to the root of the content view and removing it on dismiss. The constructor
 * inflates and sizes the overlay once; show and dismiss then add and remove that same frame and
 * keep the isShowing flag in step. The frame swallows touches inside the mask area, and a press
 * outside it closes the overlay.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;

import unnamed.LogUtil;

/**
 * 页面上覆盖在内容视图之上的等待框
 */
public class WaitPopup {
    public static final String Tag = "WaitPopup";

    private BaseActivity context = null;

    public WaitPopup(BaseActivity context) {
        this.context = context;

        m_vRoot = this.context.getLayoutInflater().inflate(R.layout.wait_pop_view, null);
        initUI(m_vRoot);

        m_popView = new MyFrameLayout(this.context);
        // Sizes the inflated view to the full screen in pixels, as reported by App.
        m_popView.addView(m_vRoot, App.instance().getScreenWidthPx(),
                App.instance().getScreenHeightPx());
        m_popView.setFocusable(true);
    }

    /**
     * Returns the first child of the content frame, which is the view set by setContentView. The
     * cast requires that view to be a ViewGroup.
     */
    private ViewGroup getRootView(BaseActivity context) {
        return (ViewGroup) ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * 等待框的视图和动画
     */
    private ImageView circleImg;
    private Animation animation;
    private String msg;

    private LinearLayout selectL;

    private RelativeLayout maskR;

    private void initUI(View view) {
        selectL = (LinearLayout) view.findViewById(R.id.selectL);
        maskR = (RelativeLayout) view.findViewById(R.id.maskR);
        circleImg = (ImageView) view.findViewById(R.id.circleImg);
        animation = AnimationUtils.loadAnimation(this.context, R.anim.wait_rotate);
        circleImg.setAnimation(animation);
        // Only this one Activity class keeps the selection area's space, using INVISIBLE; for any
        // other Activity the area is GONE.
        if (this.context.getClass().getName().equals("com.valnolor.cpb.transaction.NavigationActivity")) {
            selectL.setVisibility(View.INVISIBLE);
        } else {
            selectL.setVisibility(View.GONE);
        }
    }

    private void showAnimation() {
        circleImg.setAnimation(animation);
    }

    /**
     * Removes the overlay and stops the rotation. The same frame can be shown again later.
     */
    public void dismiss() {
        getRootView(context).removeView(m_popView);
        circleImg.clearAnimation();

        isShowing = false;

    }

    private View m_vRoot;

    private MyFrameLayout m_popView;

    private boolean isShowing = false;

    public boolean isShowing() {
        return isShowing;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public class MyFrameLayout extends FrameLayout {
        public MyFrameLayout(Context context) {
            super(context);
        }

        public MyFrameLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Returns true for the touches it keeps, so they never reach the content beneath the
         * overlay.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean isInHitArea = true;
            int iX = (int) event.getX();
            int iY = (int) event.getY();
            LogUtil.logError(Tag, "action=" + event.getAction() + ",X=" + iX + ",Y=" + iY);
            LogUtil.logError(
                    Tag,
                    "w=" + maskR.getWidth() + ",h=" + maskR.getMeasuredHeight() + ",startY="
                            + maskR.getTop());
            // 按下点落在遮罩区域之外时关闭等待框
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    && ((iX < 0) || iX >= maskR.getWidth() || (iY < maskR.getTop())
                            || iY >= maskR.getTop() + maskR.getHeight())) {
                // For example, with maskR at top 100 and height 300, a press at y 50 or y 400
                // reaches this point and closes the overlay, while a press at y 250 within the
                // width is kept.
                LogUtil.logError(Tag, "dismiss");
                dismiss();
                // After dismissing, the event goes to FrameLayout's own handling instead of being
                // claimed here.
                return super.onTouchEvent(event);
            }
            return isInHitArea;
        }
    }

    /**
     * The frame must not already be attached, because adding a view that already has a parent
     * throws IllegalStateException. Check isShowing first.
     */
    public void show() {
        isShowing = true;
        ViewGroup.LayoutParams fl = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getRootView(context).addView(m_popView, fl);
        showAnimation();
    }

}
