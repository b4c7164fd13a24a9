/*
 * A modal dialog follows an order's creation through four steps (pay, freeze, delegate, declare)
 * by polling the create-state service. onCreate sends the first request and schedules a STATE_FAIL
 * message on the caller's handler in 15 seconds. Each successful reply passes through callBack and
 * netFinishOk into stateCtr, which marks finished steps ok and the current step by its state.
 * checkCtr then sends the next request unless polling is over. Both end states, an error at any
 * step or step 4 with nothing waiting, replace the pending failure with a message in 5 seconds and
 * allow closing by touching outside. The back key is swallowed throughout.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_createState;

import unnamed.LogUtil;
import unnamed.NetworkRequestManager;

public class GoldOrderStatusDialog extends Dialog implements NetworkRequestManager.Callback{

    /**
     * Message codes sent to the caller's handler; disappear clears only pending STATE_FAIL
     * messages before it sends its own.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;
    private BaseActivity context;
    private String orderNo;
    private boolean isCreate;
    private G_createState gState;
    private G_createState.Body stateInfo;
    protected Handler handler;

    /**
     * Code that SecondListion sends when its alarm fires; it starts as STATE_FAIL.
     */
    public int what = GoldOrderStatusDialog.STATE_FAIL;
    private Thread t = null;

    /**
     * The handler receives the STATE_SUCCESS and STATE_FAIL messages that end this dialog's flow.
     */
    public GoldOrderStatusDialog(BaseActivity context, String orderNo, Handler handler) {
        super(context, R.style.dialog);
        this.context = context;
        this.orderNo = orderNo;
        this.handler = handler;
    }

    private void init() {
    }

    /**
     * Polling ends when step 4 reports no waiting orders, when a step reports createState 2, or
     * when the dialog is no longer showing.
     * Otherwise the next request is sent as soon as a reply has been handled, with no delay
     * between requests.
     */
    private void checkCtr() {
        // Only stateCtr calls this, after stateInfo has been set from a successful reply.
        if ((stateInfo.createProcess == 4 && stateInfo.waitNumber == 0) || stateInfo.createState == 2) {
            return;
        }
        if (!isShowing()) {
            return;
        }
        // This dialog is passed as the callback, so the reply returns through callBack.
        G_createState.gCreateState(context, orderNo, this, RequestInfo.G_CREATE_STATE.getOperationType());
    }

    private void disappear(int ms, int what) {
        // The 15 s timeout from onCreate is cancelled here when an end state schedules its own 5 s
        // message.
        if (handler.hasMessages(GoldOrderStatusDialog.STATE_FAIL)) {
            handler.removeMessages(GoldOrderStatusDialog.STATE_FAIL);
        }
        handler.sendEmptyMessageDelayed(what, ms);
    }

    private void stateCtr() {
        // Each createProcess value matches at most one of these branches. For steps 2 to 4, every
        // earlier step is marked ok with a yellow connecting line before stateShow sets the
        // current step's icon.
        if (stateInfo.createProcess == 1) {
            //try pay
            stateShow((ImageView) findViewById(R.id.payStatus));
        }
        if (stateInfo.createProcess == 2) {
            //need transfer goods
            ((ImageView) findViewById(R.id.payStatus)).setImageResource(R.drawable.order_status_ok);
            ((ImageView) findViewById(R.id.payLine)).setImageResource(R.drawable.order_status_yellow_line);
            stateShow((ImageView) findViewById(R.id.freezeStatus));
        }
        if (stateInfo.createProcess == 3) {
            //need send order
            ((ImageView) findViewById(R.id.payStatus)).setImageResource(R.drawable.order_status_ok);
            ((ImageView) findViewById(R.id.payLine)).setImageResource(R.drawable.order_status_yellow_line);
            ((ImageView) findViewById(R.id.freezeStatus)).setImageResource(R.drawable.order_status_ok);
            ((ImageView) findViewById(R.id.freezeLine)).setImageResource(R.drawable.order_status_yellow_line);
            stateShow((ImageView) findViewById(R.id.delegateStatus));
        }
        if (stateInfo.createProcess == 4) {
            //matching
            ((ImageView) findViewById(R.id.payStatus)).setImageResource(R.drawable.order_status_ok);
            ((ImageView) findViewById(R.id.payLine)).setImageResource(R.drawable.order_status_yellow_line);
            ((ImageView) findViewById(R.id.freezeStatus)).setImageResource(R.drawable.order_status_ok);
            ((ImageView) findViewById(R.id.freezeLine)).setImageResource(R.drawable.order_status_yellow_line);
            ((ImageView) findViewById(R.id.delegateStatus)).setImageResource(R.drawable.order_status_ok);
            ((ImageView) findViewById(R.id.delegateLine)).setImageResource(R.drawable.order_status_yellow_line);
            stateShow((ImageView) findViewById(R.id.declareStatus));
            // Step 4 with nothing waiting and no error is the end. It shows the counts, reports
            // success after 5 seconds and allows closing by touching outside.
            if (stateInfo.waitNumber == 0 && stateInfo.createState != 2) {
                pb.setVisibility(View.INVISIBLE);

                TextView mLabel = (TextView) findViewById(R.id.declareSchedule);
                mLabel.setVisibility(View.VISIBLE);
                // Counts get the suffix 单 before formatting. Three successes and no failures give
                // "3单 已成交 ".
                mLabel.setText(succSpannable(stateInfo.successNumber + "单", stateInfo.failedNumber + "单"));
                disappear(5 * 1000, GoldOrderStatusDialog.STATE_SUCCESS);
                setCanceledOnTouchOutside(true);
            }
        }

        // Runs after every successful reply, so polling goes on from here until checkCtr's end
        // conditions hold.
        checkCtr();
    }

    /**
     * The success count is red and its label grey; when there are failures, the failure count is
     * green and its label grey. "3单" and "2单" give "3单 已成交 ，2单 未成交", with red over 0 to 2, grey 2
     * to 8, green 8 to 10 and grey 10 to 14.
     */
    private SpannableString succSpannable(String succNum, String failNum) {
        SpannableString ss = null;

        String succFormat = " 已成交 ";
        String failFormat = " 未成交";

        // only the leading digit tells a zero count apart from e.g. "10"
        boolean noFail = failNum.startsWith("0");

        String formatUse="";
        if (noFail) {
            formatUse = succNum+succFormat;
            ss = new SpannableString(succNum + succFormat);
        } else {
            formatUse = succNum + succFormat+"，";
            ss = new SpannableString(succNum + succFormat + "，" + failNum + failFormat);
        }

        ss.setSpan(new ForegroundColorSpan(Util.transformColor(R.color.profit_gain_red)), 0,
                succNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(Util.transformColor(R.color.text_color_999999)),
                succNum.length(),formatUse.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (!noFail){
            ss.setSpan(new ForegroundColorSpan(Util.transformColor(R.color.profit_loss_green)), formatUse.length(),
                    formatUse.length() + failNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new ForegroundColorSpan(Util.transformColor(R.color.text_color_999999)),
                    formatUse.length() + failNum.length(),formatUse.length() + failFormat.length()+ failNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Looked up in onCreate and hidden once either end state is reached.
     */
    private ProgressBar pb;

    private void stateShow(ImageView iv) {
        // createState 1 marks the step ok. 2 marks it as an error and ends the flow with a fail
        // message in 5 s. Any other value leaves the icon unchanged.
        if (stateInfo.createState == 1) {
            //ok
            iv.setImageResource(R.drawable.order_status_ok);
            return;
        }
        if (stateInfo.createState == 2) {
            //err
            iv.setImageResource(R.drawable.order_status_err);
            pb.setVisibility(View.INVISIBLE);

            TextView mLabel = (TextView) findViewById(R.id.declareSchedule);
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setText(transformString(R.string.os_err));
            disappear(5 * 1000, GoldOrderStatusDialog.STATE_FAIL);
            setCanceledOnTouchOutside(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_status_layout);
        isCreate = true;

        pb = (ProgressBar) findViewById(R.id.declarePb);

        // This is the first poll; later polls are chained from replies rather than timed.
        G_createState.gCreateState(context, orderNo, this, RequestInfo.G_CREATE_STATE.getOperationType());
        // Fallback: if no end state arrives within 15 s, the handler gets STATE_FAIL.
        disappear(15 * 1000, GoldOrderStatusDialog.STATE_FAIL);
    }

    class SecondListion implements HqTime.OnListener {
        @Override
        public void onAlarmClock() {
            // Sent at once with whatever value what holds at the time.
            handler.sendEmptyMessage(what);
        }
    }

    private String transformString(int id) {
        return context.getResources().getString(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot close the dialog; other keys go to Dialog.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBack(String operationType, Object response, int code, String msg) {
        try {
            context.hideWaitDialog();
            // Code 0 means the request completed. A session-timeout head goes to the activity's
            // session handling instead of netFinishOk. Any other code, or any exception while
            // handling, is reported through netErr with 1 or 2, and no further poll is sent from
            // that reply.
            if (code == 0) {
                BaseRes res = (BaseRes) response;
                if (res.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
                    context.sessionTimeout(null, res.head.msg);
                } else {
                    netFinishOk(operationType, res);
                }
            } else {
                context.netErr(operationType, 1, "");
            }
        } catch (Exception e) {
            LogUtil.logError(this.getClass().getName(), operationType + "=" + e);
            e.printStackTrace();
            context.netErr(operationType, 2, "");
        }
    }

    public void netFinishOk(String operationType, BaseRes res) {
        LogUtil.logVerbose("OrderStatusActivity", "netFinishOk");

        if (RequestInfo.G_CREATE_STATE.getOperationType().equals(operationType)) {
            gState = (G_createState) res;
            // A failed head is retried at once while the dialog shows, without updating any step.
            if (gState.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                stateInfo = gState.body;
                stateCtr();
            } else if(isShowing()) {
                G_createState.gCreateState(context, orderNo, this, RequestInfo.G_CREATE_STATE.getOperationType());
            }
        }
    }

}
