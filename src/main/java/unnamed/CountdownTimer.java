/*
 * Counts down a number of ticks on a daemon Timer thread and forwards each tick to a TickHandler,
 * which calls the TickListener on the handler's thread. Each start cancels any running countdown
 * and resets elapsed, so one instance runs one countdown at a time.
 */
package unnamed;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CountdownTimer {
    int duration;
    int elapsed;
    private Handler handler;
    private Timer timer;
    private TimerTask task;
    TickListener listener;

    public CountdownTimer(int seconds) {
        duration = seconds;
        // TickHandler uses Handler's no-argument constructor, so this constructor must run on a
        // thread with a Looper, usually the main thread.
        handler = new TickHandler(this);
    }

    public void stop() {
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

    public void start(int period) {
        stop();
        elapsed = 0;

        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                elapsed++;
                // With duration 3, runs one and two send ticks, and run three stops the timer and
                // sends finish. A duration of 1 or less finishes on the first run.
                if (duration - elapsed <= 0) {
                    stop();
                    handler.sendEmptyMessage(1);
                    return;
                }
                handler.sendEmptyMessage(0);
            }
        };
        // The first run always comes after a fixed one-second delay; startWithDelay lets the
        // caller choose that delay.
        timer.scheduleAtFixedRate(task, 1 * 1000, period);
    }

    public void startWithDelay(int initialDelay, int period) {
        stop();
        elapsed = 0;

        timer = new Timer(true);
        task = new TimerTask() {
            @Override
            public void run() {
                elapsed++;
                if (duration - elapsed <= 0) {
                    stop();
                    handler.sendEmptyMessage(1);
                    return;
                }
                handler.sendEmptyMessage(0);
            }
        };
        timer.scheduleAtFixedRate(task, initialDelay, period);
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {
        void onTick(int total, int remaining);

        void onFinish();
    }
}
