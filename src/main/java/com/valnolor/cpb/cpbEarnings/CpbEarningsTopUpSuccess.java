/*
 * Success screen for earnings and balance operations. It reads a string map passed under FLAG and
 * fills its texts by the "type" entry: type "1" shows the requested amount with an extra hint,
 * type "2" sets the bank-card withdrawal title and shows the server's success title and message.
 * Leaving through onBackSucceed or the back key returns RESULT_OK with the type, which
 * CpbEarningsTopUpOk and then CpbEarnings pass up as they close.
 */
package com.valnolor.cpb.cpbEarnings;

import android.content.Intent;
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
 * 采购宝：我的采购币：提取成功
 */

public class CpbEarningsTopUpSuccess extends BaseActivity {
    private TextView success_id;
    private CTitle cTitle;
    /**
     * Set while getFlag reads the map and returned as the "type" extra; it stays null when no map
     * was passed.
     */
    private String type;

    /**
     * Appends text and sizes the appended range in dip; the returned length is the start for the
     * next call.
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
     * Returns "" when no map is available and null after handling one, updating views as a side
     * effect; a non-empty map must hold a "type" entry.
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

                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

                // The assignment inside the condition records the type for the result intent
                // whichever branch matches.
                if ((type = flag.get("type")).equals("1")) {
                    success_id.setText("已申请提取" + flag.get("money") + "元");
                    findViewById(R.id.success_tishi_add_text).setVisibility(View.VISIBLE);
                    StatisticsUtil.trackEvent(this, "CPB_balance_extract_ok");
                } else if ((type = flag.get("type")).equals("2")) {
                    // With money "100" the builder ends up as 已成功提现100元, sized 20 dip over
                    // characters 0 to 3, 16 dip over 3 to 5 and 20 dip from 5 to the end.
                    int start = stringBuilder.length();
                    String prefix = "已成功";
                    int index = fontSize(prefix, start, 20, stringBuilder);
                    prefix = "提现";
                    index = fontSize(prefix, index, 16, stringBuilder);
                    prefix = flag.get("money") + "元";
                    fontSize(prefix, index, 20, stringBuilder);
                    TextView tishiText = (TextView) findViewById(R.id.success_tishi_id);
                    cTitle.setTitle("提现到银行卡");

                    success_id.setText(flag.get("successTitle"));// 页面标题
                    tishiText.setText(flag.get("successMsg"));// 页面内容
                    tishiText.setVisibility(View.VISIBLE);// 页面提示语

                    StatisticsUtil.trackEvent(this, "CPB_top_up_ok");
                }
            }
        }
        return null;
    }


    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
    }

    public void onBackSucceed(View v) {
        // Reports RESULT_OK with the recorded type; CpbEarningsTopUpOk forwards this intent
        // unchanged as its own result.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //向Bundle中存放数据
        bundle.putString("type", type);
        //将bundle添加到intent中
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
    }


    public void onCpbEarningsTopUpOk(View v) {
        // Starts a new instance of this same screen without extras, so that instance finds no FLAG
        // map and keeps the layout's own texts.
        Intent intent = new Intent(CpbEarningsTopUpSuccess.this,
                CpbEarningsTopUpSuccess.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpb_earnings_top_up_success);

        // success_id and cTitle must be bound before getFlag writes into them.
        success_id = (TextView) findViewById(R.id.success_id);

        cTitle = ((CTitle) findViewById(R.id.titleL));
        cTitle.goneLeftBtn();
        cTitle.goneRightBtn();
        getFlag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go straight to the superclass; back returns the same result as
        // onBackSucceed before the superclass sees the key.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //向Bundle中存放数据
        bundle.putString("type", type);
        //将bundle添加到intent中
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }
}
