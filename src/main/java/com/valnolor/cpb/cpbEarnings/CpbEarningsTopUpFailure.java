/*
 * Failure screen of the earnings and balance flows. It reads a string map passed under FLAG and,
 * by its "type" entry, logs an event and either shows a default failure view or displays the sent
 * message. Type "1" shows the default view; type "2" shows the message unless it is empty. Leaving
 * through onBackfailure or the back key returns resultFailure to the caller.
 */
package com.valnolor.cpb.cpbEarnings;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CTitle;

import java.util.HashMap;

import unnamed.StatisticsUtil;

/**
 * 采购宝：我的采购币：提取失败:充值
 */
public class CpbEarningsTopUpFailure extends BaseActivity {

    /**
     * Returned when this screen is left. CpbEarningsTopUpOk matches it and forwards
     * it.
     */
    public static final int resultFailure = 100;

    private TextView failure_id;

    /**
     * Appends text and gives the appended range an absolute size in dip; start must be the builder
     * length before the append, and the returned new length is the start for the next call.
     */
    private int fontSize(String text, int start, int sizeDip,
                           SpannableStringBuilder stringBuilder) {
        stringBuilder.append(text);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(sizeDip, true);
        stringBuilder.setSpan(span, start, stringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return stringBuilder.length();
    }

    /**
     * 从上个界面取值
     */
    public static final String FLAG = "flag";
    /**
     * Updates the views as a side effect of reading the FLAG map; it returns "" when there is no
     * extras bundle or the map is missing or empty, and null once a map has been handled.
     */
    public String getFlag() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return "";
        } else {
            HashMap<String, String> flag = (HashMap<String, String>) bundle.getSerializable(FLAG);
            if (flag == null) {
                return "";
            } else if (flag.size() == 0) {
                return "";
            } else {
                // A non-empty map must hold "type", since equals is called on the looked-up value;
                // CpbEarningsTopUpOk sends type "1" with no message.
                if (flag.get("type").equals("1")) {
                    StatisticsUtil.trackEvent(CpbEarningsTopUpFailure.this, "CPB_top_up_no");
                    findViewById(R.id.failure1_id).setVisibility(View.VISIBLE);
                } else if (flag.get("type").equals("2")) {
                    StatisticsUtil.trackEvent(CpbEarningsTopUpFailure.this, "CPB_balance_extracp_no");
                    // Type "2" needs a "msg" entry: an empty message falls back to the default
                    // failure view, any other text replaces failure0_id's content.
                    if (flag.get("msg").equals("")) {
                        findViewById(R.id.failure1_id).setVisibility(View.VISIBLE);
                    } else {
                        failure_id.setText(flag.get("msg"));
                    }
                }

            }
        }

        return null;
    }


    /**
     * Click handler that takes no action on this screen.
     */
    public void onCpbEarningsTopUpOk(View v) {

    }

    /**
     * No requests are sent from this screen, so replies are ignored.
     */
    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
    }

    public void onBackfailure(View v) {
        setResult(resultFailure);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpb_earnings_top_up_failure);
        CTitle titleWidget = ((CTitle) findViewById(R.id.titleL));
        // Both title buttons are hidden; the exits handled here are onBackfailure and the back
        // key.
        titleWidget.goneLeftBtn();
        titleWidget.goneRightBtn();
        // failure_id must be bound before getFlag, which may write the message into it.
        failure_id = (TextView) findViewById(R.id.failure0_id);
        getFlag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the failure result and finishes before the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(resultFailure);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
