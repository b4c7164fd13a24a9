/*
 * Turns touch gestures into WheelView scrolling: drags move the wheel directly, flings start the
 * view's scroller, and a touch during motion stops it. It reads and writes the view's scroller,
 * lastScrollY and message loop, which WheelScrollHandler continues frame by frame.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.valnolor.cpb.wheel.WheelView;

/** Wheel gesture listener */
public class WheelGestureListener extends GestureDetector.SimpleOnGestureListener {
    final WheelView wheelView;

    /**
     * Default constructor with wheel view instance
     *
     * @param wheelView the wheel view
     */
    public WheelGestureListener(WheelView wheelView) {
        super();
        this.wheelView = wheelView;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (wheelView.isScrollingPerformed) {
            wheelView.scroller.forceFinished(true);
            wheelView.clearMessages();
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        wheelView.startScrolling();
        // GestureDetector gives the distance as previous minus current position, so negating it
        // moves the wheel with the finger.
        wheelView.doScroll((int) -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Example: item 3, height 40 and offset 10 give a start of 130. With 20 items the fling is
        // bounded to 0..800, while a cyclic wheel uses ±Integer.MAX_VALUE. The (int) cast applies
        // to -velocityY before halving, so a velocity of 1001.7 becomes -500.
        wheelView.lastScrollY = wheelView.currentItem * wheelView.getItemHeight() + wheelView.scrollingOffset;
        int maxY = wheelView.isCyclic ? 0x7FFFFFFF : wheelView.adapter.getItemsCount() * wheelView.getItemHeight();
        int minY = wheelView.isCyclic ? -maxY : 0;
        wheelView.scroller.fling(0, wheelView.lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
        wheelView.setNextMessage(0);
        return true;
    }
}
