package unnamed;

import android.os.Handler;
import android.os.Message;

import com.valnolor.cpb.wheel.WheelView;

/** Scrolling handler */
public class WheelScrollHandler extends Handler {

    final WheelView wheelView;

    public WheelScrollHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public void handleMessage(Message msg) {

        // Each message advances the scroller one step and scrolls by the change since the previous
        // step.
        wheelView.scroller.computeScrollOffset();
        int currY = wheelView.scroller.getCurrY();
        int delta = wheelView.lastScrollY - currY;
        wheelView.lastScrollY = currY;
        if (delta != 0) {
            wheelView.doScroll(delta);
        }

        // scrolling is not finished when it comes to final Y
        // so, finish it manually
        if (Math.abs(currY - wheelView.scroller.getFinalY()) < 1) {
            wheelView.scroller.forceFinished(true);
        }
        // The same what is reposted a frame later until the scroller is done. what 0 then ends
        // with justify(), and any other value ends with finishScrolling().
        if (!wheelView.scroller.isFinished()) {
            wheelView.animationHandler.sendEmptyMessageDelayed(msg.what, 16);
        } else if (msg.what == 0) {
            wheelView.justify();
        } else {
            wheelView.finishScrolling();
        }
    }
}
