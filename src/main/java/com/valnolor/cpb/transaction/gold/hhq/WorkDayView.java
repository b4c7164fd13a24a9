/*
 * Shows when trading opens or closes, either as a fixed time label or as a live countdown, built
 * from server start, end and current timestamps. ctr converts the inputs to milliseconds and picks
 * the text for the current phase. Within two hours of the open, or while the market is open, ctr
 * calls run, whose Timer posts a message to the handler every second. The handler shares the space
 * and isOngoing fields with ctr: it counts down to the open, switches to counting down to the
 * close, and stops the timer once the close has passed. Outside those paths, stopTime is called
 * only from ctr and run.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DateUtils;
import unnamed.LogUtil;

/**
 * 现货交易 交易时间
 *
 */
public class WorkDayView extends RelativeLayout {
    private static final String Tag = "WorkDayView";
    /** 执行任务 */
    private TimerTask task;
    /** 定时器 */
    private Timer timer;
    /** 开盘时间 */
    private long start;
    /** 闭盘时间 */
    private long end;
    /** 时间差,毫秒 */
    private long space;
    /** 标记当前是否开盘 */
    private boolean isOngoing;
    /**
     * Lengths of one day and two hours in milliseconds, used as thresholds in ctr.
     */
    private long h_24 = 24 * 60 * 60 * 1000;
    private long h_2 = 2 * 60 * 60 * 1000;
    private TextView description;
    /** 当前时间,毫秒单位 */
    private long curTime;
    /** 定时器更新时长 */
    private int INTERVAL = 1 * 1000;

    public WorkDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflation is skipped in the layout editor, so description stays null there.
        if (!isInEditMode()) {
            ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.work_day_view, this, true);
            description = (TextView) findViewById(R.id.des);
        }
    }

    /**
     * start and end are in seconds. curTime may be in seconds or milliseconds: above 9999999999 it
     * is treated as milliseconds and cut to whole seconds, so 1700000000123 becomes 1700000000000,
     * while 1700000000 is multiplied up to that same value.
     */
    public void ctr(long start, long end, long curTime) {
        this.start = start * 1000;
        this.end = end * 1000;
        if (curTime > 9999999999L) {// curtime 精确到毫秒
            this.curTime = curTime / 1000 * 1000;
        } else {
            this.curTime = curTime * 1000;
        }
        LogUtil.logError(Tag,"start=" + this.start + " " + DateUtils.formatMonthDayTime(this.start) + ",end="
                + this.end + " " + DateUtils.formatMonthDayTime(this.end) + ",curTime=" + this
                .curTime + " " + DateUtils.formatMonthDayTime(this.curTime));
        LogUtil.logError(Tag,"cur=" + System.currentTimeMillis());

        // Any earlier countdown is cancelled first, so a repeated call never leaves two timers
        // running or an old tick overwriting the new text.
        stopTime();
        // space holds the milliseconds left to the next boundary: to the open here, and to the
        // close in the else branch.
        space = this.start - this.curTime;
        if (space >= 0) {// 当前时间<open
            isOngoing = false;
            // The thresholds below choose the text from dt: three days or more shows the full date
            // and time, and two days or one day shows a prefix resource followed by HH:mm.
            long dt = DateUtils.dayDifferenceMillis(this.start, this.curTime);
            LogUtil.logInfo(Tag,"dt=" + dt);
            if (dt >= h_24 * 3)// 大于三天
            {
                description.setText(milliToMonthDate(this.start) + getResources().getString(R
                        .string.place_order_trade_suffix));
            } else if (dt >= h_24 * 2)// 大于两天，第二天
            {
                description.setText(getResources().getString(R.string.place_order_trade_at) +
                        milliToH(this.start) + getResources().getString(R.string
                        .place_order_trade_suffix));
            } else if (dt >= h_24)// 大于一天，第一天
            {
                description.setText(getResources().getString(R.string.place_order_trade_tom) +
                        milliToH(this.start) + getResources().getString(R.string
                        .place_order_trade_suffix));
            } else if (space >= h_2)// 当前时间+2小时<open
            {
                // Less than a day away but at least two hours off: a fixed label with the opening
                // time. Under two hours, for example with space 5400000, run starts the countdown
                // instead.
                description.setText(getResources().getString(R.string.place_order_trade_t) +
                        milliToH(this.start) + getResources().getString(R.string
                        .place_order_trade_suffix));
            } else//当前时间+2小时>open,开始计时
            {
                run();
            }
        } else {
            //已过开盘时间
            space = this.end - this.curTime;
            // Past the open with space at 0 or more, the market counts as open and the countdown
            // runs to the close; past the close, the text shows zeros and no timer runs.
            if (space >= 0) {// 当前时间<end
                isOngoing = true;
                run();
            } else {// 当前时间>=end
                isOngoing = false;
                description.setText(getResources().getString(R.string.place_order_trade_e) +
                        "00：00：00");
            }
        }

    }

    /** 毫秒转时分秒 */
    public String milliToDownH(Long l) {
        // Splits milliseconds into hours, minutes and seconds by integer division and drops
        // anything below a second; for example, 5399000 gives h=1, m=29, s=59, which formats as
        // "01:29:59". Hours are not capped at 24.
        Long h = l / 3600000;
        Long temp = l - h * 3600000;
        Long m = temp / 60000;
        temp = temp - m * 60000;
        Long s = temp / 1000;
        StringBuffer sb = new StringBuffer();
        // Each part below 10 gets a leading zero; larger values print in full.
        sb.append(h < 10 ? "0" + h : h).append(":").append(m < 10 ? ("0" + m) : m).append(":").append
                (s < 10 ? "0" + s : s);
        return sb.toString();
    }

    /** 毫秒转时分 */
    public String milliToH(Long l) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        date.setTime(l);
        String format = dateFormat.format(date);
        // Index 11 skips the "yyyy-MM-dd " prefix and leaves "HH:mm" in the device's default time
        // zone.
        return format.substring(11);
    }

    /** 毫秒转年月日时分 */
    public String milliToMonthDate(Long l) {
        Date date = new Date();
        // Full date and time, also in the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        date.setTime(l);
        return dateFormat.format(date);
    }

    /**
     * Because it is created without a Looper argument, the handler runs on the thread that builds
     * the view, so the Timer thread's messages update description there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isOngoing) {
                // While the market is open, each tick removes one interval; a negative remainder
                // means the close has passed, so zeros are shown and the timer is stopped.
                space = space - INTERVAL;
                if (space < 0)// 当前时间>=end,已闭盘
                {
                    description.setText(getResources().getString(R.string.place_order_trade_e) +
                            "00：00：00：0");
                    stopTime();
                } else {
                    description.setText(getResources().getString(R.string.place_order_trade_e) +
                            milliToDownH(space));
                }
            } else {
                space = space - INTERVAL;
                // Before the open, a negative remainder switches to the open phase and resets
                // space to end minus start; that tick leaves the text unchanged, and the next tick
                // shows the close countdown.
                if (space < 0)// 当前时间>=open,已开盘
                {
                    isOngoing = true;
                    // 此时已到开盘时间，剩余时长为开盘到闭盘
                    space = end - start;
                } else {
                    description.setText(getResources().getString(R.string.place_order_trade_s) +
                            milliToDownH(space));
                }
            }
        }
    };

    /**
     * 开启定时器
     */
    public void run() {
        // Cancels any running timer, then starts a daemon Timer whose task fires after 1 ms and
        // then every INTERVAL at a fixed rate; each firing only posts message 0 to the handler.
        stopTime();
        timer = new Timer(true);

        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        timer.scheduleAtFixedRate(task, 1,// 延迟开始时间
                INTERVAL);// 重复执行间隔时间
    }

    public void stopTime() {
        // The null checks let this run when no timer exists, and clearing the fields lets run
        // start fresh.
        if (null != task) {
            task.cancel();
            task = null;
        }

        if (null != timer) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

}
