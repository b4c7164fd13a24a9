/*
 * Shows a progress dialog for a created stock order that the Back key cannot close, and polls the
 * order's create state until it fails or the order state leaves "0". Each successful state reply
 * redraws four step icons and the lines between them from createProcess. It then either polls
 * again at once or shows a success or failure text and posts message 1 or 2 to the owner's handler
 * after 5000 ms. Message 0, posted 15000 ms after creation, acts as the timeout, and scheduling
 * any later message removes it first. Detaching clears messages 0, 1 and 2 and drops the handler,
 * so this dialog posts nothing after that.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockCreateStateRes;

public class StockCreateProgressDialog extends Dialog implements NetworkRequestManager.Callback {

    /**
     * Dialog context, and the target for hiding the wait dialog and for reporting session timeouts
     * and network errors.
     */
    private BaseActivity activity;
    private String orderNo;
    /**
     * Owner's handler; this class only posts messages 0, 1 and 2, and the owner decides what they
     * do. Set to null on detach.
     */
    protected Handler handler;

    public StockCreateProgressDialog(BaseActivity activity, String orderNo, Handler handler) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.orderNo = orderNo;
        this.handler = handler;
    }

    /**
     * Latest successful state reply; it is null until one arrives, which pollStateIfPending treats
     * as still pending.
     */
    private StockCreateStateRes.Body stateBody;

    private ImageView findImage(int id) {
        return (ImageView) findViewById(id);
    }

    /**
     * Worked example: createProcess "3" with createState "1" marks pay and freeze done with yellow
     * lines between them, and the delegate icon gets the ok image. Each step value repeats the
     * updates of the earlier steps, so the icons are right even if replies skip a stage.
     */
    private void updateStatus() {
        if (!isShowing()) {
            return;
        }

        if (stateBody.createProcess.equals("1")) {
            updateCreateState(findImage(R.id.payStatus));
        }

        if (stateBody.createProcess.equals("2")) {
            findImage(R.id.payStatus).setImageResource(R.drawable.order_status_ok);
            findImage(R.id.payLine).setImageResource(R.drawable.order_status_yellow_line);
            updateCreateState(findImage(R.id.freezeStatus));
        }

        if (stateBody.createProcess.equals("3")) {
            findImage(R.id.payStatus).setImageResource(R.drawable.order_status_ok);
            findImage(R.id.payLine).setImageResource(R.drawable.order_status_yellow_line);
            findImage(R.id.freezeStatus).setImageResource(R.drawable.order_status_ok);
            findImage(R.id.freezeLine).setImageResource(R.drawable.order_status_yellow_line);
            updateCreateState(findImage(R.id.delegateStatus));
        }

        if (stateBody.createProcess.equals("4")) {
            findImage(R.id.payStatus).setImageResource(R.drawable.order_status_ok);
            findImage(R.id.payLine).setImageResource(R.drawable.order_status_yellow_line);
            findImage(R.id.freezeStatus).setImageResource(R.drawable.order_status_ok);
            findImage(R.id.freezeLine).setImageResource(R.drawable.order_status_yellow_line);
            findImage(R.id.delegateStatus).setImageResource(R.drawable.order_status_ok);
            findImage(R.id.delegateLine).setImageResource(R.drawable.order_status_yellow_line);
            updateCreateState(findImage(R.id.declareStatus));

            // At the last step, orderState "0" means still running; "1" shows the success text,
            // any other value shows the failure text, and message 1 follows 5000 ms later.
            if (!stateBody.orderState.equals("0")) {
                findViewById(R.id.declarePb).setVisibility(View.INVISIBLE);
                TextView scheduleView = (TextView) findViewById(R.id.declareSchedule);
                scheduleView.setVisibility(View.VISIBLE);
                scheduleView.setText(stateBody.orderState.equals("1") ? R.string.stock_create_s : R.string.stock_create_f);
                sendDelayedMessage(5000, 1);
            }
        }
        pollStateIfPending();
    }

    /**
     * Removing a pending message 0 first cancels the 15000 ms timeout once a final message is
     * scheduled, and a new message 0 replaces the old one. With a null handler nothing is sent.
     */
    private void sendDelayedMessage(int timeout, int msg) {
        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler.sendEmptyMessageDelayed(msg, timeout);
        }
    }

    /**
     * createState "1" marks the step done. "2" marks it failed, swaps the progress bar for the
     * failure text and posts message 2 after 5000 ms. Any other value leaves the icon unchanged.
     */
    private void updateCreateState(ImageView view) {
        if (stateBody.createState.equals("1")) {
            view.setImageResource(R.drawable.order_status_ok);
        } else if (stateBody.createState.equals("2")) {
            view.setImageResource(R.drawable.order_status_err);
            findViewById(R.id.declarePb).setVisibility(View.INVISIBLE);
            TextView scheduleView = (TextView) findViewById(R.id.declareSchedule);
            scheduleView.setVisibility(View.VISIBLE);
            scheduleView.setText(R.string.stock_create_f);
            sendDelayedMessage(5000, 2);
        }
    }

    /**
     * Only create-state replies are handled; a failed result code keeps the old stateBody and
     * polls again.
     */
    private void handleStateResponse(String operationType, BaseRes baseRes) {
        if (RequestInfo.S_TPO_CREATE_STATE.getOperationType().equals(operationType)) {
            StockCreateStateRes stateRes = (StockCreateStateRes) baseRes;
            if (stateRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                stateBody = null;
                stateBody = stateRes.body;
                updateStatus();
            } else {
                pollStateIfPending();
            }
        }
    }

    /**
     * Polls while showing if no reply has arrived yet, or if createState is not "2" and orderState
     * is still "0". Example: createState "1" with orderState "0" polls again, while orderState "1"
     * or createState "2" stops. Each request goes out right after the previous reply.
     */
    private void pollStateIfPending() {
        if (!isShowing()) {
            return;
        }

        if (stateBody == null) {
            requestCreateState();
        } else if (!(stateBody.createState.equals("2") || !stateBody.orderState.equals("0"))) {
            requestCreateState();
        }
    }

    private void sendDelayedPoll(int t) {
        sendDelayedMessage(t, 0);
    }

    private void requestCreateState() {
        StockCreateStateRes.stockCreateState(orderNo, this, StockCreateProgressDialog.class.getName());
    }

    @Override
    public void callBack(String operationType, Object responseInfo, int statusCode, String contextTag) {
        // Exceptions from the cast or from drawing are logged and reported as a network error of
        // type 2; a non-zero status code is reported as type 1.
        try {
            activity.hideWaitDialog();
            if (statusCode == 0) {
                BaseRes baseRes = (BaseRes) responseInfo;
                if (baseRes.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
                    activity.sessionTimeout(null, baseRes.head.msg);
                } else {
                    handleStateResponse(operationType, baseRes);
                }
            } else {
                activity.netErr(operationType, 1, "");
            }
        } catch (Exception e) {
            LogUtil.logError(getClass().getName(), operationType + "=" + e);
            activity.netErr(operationType, 2, "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_status_layout);
        ((TextView) findViewById(R.id.delegateDes)).setText(R.string.os_delegate_stock_des);
        ((TextView) findViewById(R.id.declareDes)).setText(R.string.os_declare_stock_des);
        // The first state request and the 15000 ms timeout message 0 both start as soon as the
        // layout is set.
        requestCreateState();
        sendDelayedPoll(15000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing all three message types keeps a detached dialog from triggering the owner's
        // actions later.
        if (handler != null) {
            if (handler.hasMessages(2)) {
                handler.removeMessages(2);
            }
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the dialog has to be closed from outside.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
