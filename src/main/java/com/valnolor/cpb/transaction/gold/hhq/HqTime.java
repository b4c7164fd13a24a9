/*
 * A repeating timer that calls a listener every interval milliseconds, starting immediately. A
 * daemon java.util.Timer posts an empty message on each period, and the Handler delivers it to
 * onAlarmClock on the thread whose looper created this object. run restarts the schedule and
 * stopTime cancels it.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class HqTime {
    private OnListener listener;
    private boolean isRun;
    private int interval;
    private Timer timer;
    private TimerTask task;

    /**
     * A no-argument Handler binds to the creating thread's looper, so the listener runs there and
     * not on the Timer thread.
     */
    private Handler handler=new Handler(){
        public synchronized void handleMessage(Message msg) {//此方法在ui线程运行
            if(listener!=null) {
                listener.onAlarmClock();
            }
        };
    };

    public HqTime(OnListener listener, int interval) {
        this.listener = listener;
        this.interval = interval;
    }

    public OnListener getListener() {
        return listener;
    }

    public boolean isRun() {
        return isRun;
    }

    /**
     * Stopping first means repeated calls never leave two timers running. Fixed-rate scheduling
     * catches up on ticks missed after a delay.
     */
    public void run(){
        stopTime();
        setRun(true);
        timer = new Timer(true);
        task = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.scheduleAtFixedRate(task, 0,interval);
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }

    public void setRun(boolean isRun) {
        this.isRun = isRun;
    }

    /**
     * Does nothing beyond clearing isRun if the timer was never started; messages already queued
     * in the handler are still delivered.
     */
    public void stopTime(){
        setRun(false);
        if(task!=null){
            task.cancel();
            task = null;
        }
        if(timer!=null){
            timer.cancel();
            timer.purge();
            timer=null;
        }
    }

    public interface OnListener {
        public void onAlarmClock();
    }
}
