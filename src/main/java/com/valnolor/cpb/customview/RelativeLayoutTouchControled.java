/*
 * A RelativeLayout whose touch handling can be switched off as a whole. While it is off, its
 * children get no touch events, and each event is forwarded to an optional destination view
 * instead.
 */
package com.valnolor.cpb.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 类似于RelativeLayout，但是可以整体控制是否接受消息，并且可以指定将消息分发给其他view
 */
public class RelativeLayoutTouchControled extends RelativeLayout {

    private boolean isTouchable = true;

    private View mDstinationTouchView = null;

    public RelativeLayoutTouchControled(Context context) {
        super(context);
    }

    public RelativeLayoutTouchControled(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutTouchControled(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // When touchable, events follow the normal RelativeLayout dispatch to the children.
        if (isTouchable) {
            return super.dispatchTouchEvent(ev);
        } else {
            if (mDstinationTouchView == null) {
                // With no destination the event is reported as unhandled, so after an ACTION_DOWN
                // the rest of that gesture is not delivered to this view.
                return false;
            }

            return mDstinationTouchView.dispatchTouchEvent(ev);
        }
    }

    public boolean isTouchable() {
        return isTouchable;
    }

    public void setDstinationTouchView(View destinationTouchView) {
        mDstinationTouchView = destinationTouchView;
    }

    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }
}
