/*
 * Calls AlarmListener.onAlarmClock every interval milliseconds, the first call coming after one
 * interval. A daemon java.util.Timer thread posts an empty message to AlarmHandler. The handler
 * then calls the listener on the thread whose Looper it was created on, which is the thread that
 * constructed this object.
 */
package unnamed;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatTimer {
    private Handler handler = new AlarmHandler(this);

    private Timer timer;
    private TimerTask task;

    public interface AlarmListener {
        void onAlarmClock();
    }

    AlarmListener listener;
    private boolean running;
    private int interval;

    public RepeatTimer(AlarmListener listener, int interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public void start() {
        // Stopping first means a restart never leaves an earlier timer running alongside the new
        // one.
        stop();
        setRunning(true);
        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.scheduleAtFixedRate(task, interval, interval);

    }

    public void setRunning(boolean b) {
        running = b;
    }

    public void stop() {
        setRunning(false);
        if (task != null) {
            task.cancel();
            task = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

}
