/*
 * Screen where the user enters a price and a reason to object to an order's price. On create it
 * reads the order number, order type and side from a serialized Dissents extra, plus a separate
 * interfaceType extra, then sets the title by side and attaches a watcher to the reason field. The
 * ok handler checks that both fields are non-empty before it shows a wait dialog and sends the add
 * request. netFinishOk closes the screen when the reply's result is "Y" and otherwise shows a
 * message. Short notices share one reused CDialog, which mHandler dismisses three seconds after
 * the latest one.
 */
package com.valnolor.cpb.transaction.comm.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.ObjectionDeclareDao;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.WriteObjectionDeclareWatcher;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.transaction.comm.SuperActivityNoAnimation;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.comm.detail.mode.AddObjectionRes;

public class WriteObjectionDeclare extends SuperActivityNoAnimation {

    private EditText mPrice;

    private EditText mReason;

    /**
     * Copied from the Dissents extra in init and sent unchanged with the add request.
     */
    private String orderNo;

    private String orderType;

    private String type;

    /**
     * Read from the intent extras directly, not from the Dissents object.
     */
    private String interfaceType;

    /**
     * Created on first use by showNote and reused for every later notice.
     */
    private CDialog mDialog;

    private WriteObjectionDeclareWatcher mTw;

    /**
     * Both fields are read at call time. The reply is handled in netFinishOk under the DISSENT_ADD
     * operation type, and the class name is passed as its tag.
     */
    private void addObjectionRequest() {
        showWaitDialog(null);
        AddObjectionRes.addObjection(orderNo, orderType, type, mPrice.getText().toString(),
                mReason.getText().toString(), interfaceType, this, WriteObjectionDeclare.class.getName());
    }

    private void init() {
        Intent intent = getIntent();
        // The intent must carry extras with a Dissents entry; there is no null check before its
        // fields are read.
        ObjectionDeclareDao.Dissents dissents = (ObjectionDeclareDao.Dissents) intent
                .getExtras().getSerializable("Dissents");
        interfaceType = getIntent().getExtras().getString("interfaceType");
        orderNo = dissents.orderNo;
        orderType = dissents.orderType;
        type = dissents.type;
        // A type of "2" picks the sell title and any other non-null value picks the buy title; a
        // null type throws here.
        setTitleText(type.equals("2") ? R.string.sell_price_objection
                : R.string.buy_price_objection);
        setTitleVisibility(TITLE_RIGHT, View.GONE);

        mPrice = (EditText) findViewById(R.id.edit_price);
        mReason = (EditText) findViewById(R.id.edit_reason);
        mTw = new WriteObjectionDeclareWatcher(mReason);
        mReason.addTextChangedListener(mTw);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_objection_declare);
        init();
    }

    /**
     * Any message dismisses the notice dialog if it is still up; showNote posts message 0 for
     * this.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

    };

    private void showNote(int id) {
        if (mDialog == null) {
            mDialog = new CDialog(this);
        }
        mDialog.setMsg(Util.transformString(id));
        mDialog.show();
        // Removing the pending message first restarts the timer. A second notice shown 2 s after
        // the first stays up a full 3 s rather than closing after 1 s.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void netFinishOk(String operationType, BaseRes res, String tag) {
        // Only DISSENT_ADD replies are handled here, and every reply still reaches the superclass
        // afterward.
        if (RequestInfo.DISSENT_ADD.getOperationType().equals(operationType)) {
            hideWaitDialog();
            AddObjectionRes ra = (AddObjectionRes) res;
            // A successful head with result "Y" in any case closes the screen. A successful head
            // with any other result shows the fail notice, and a failed head shows the server's
            // message.
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                if ("Y".equalsIgnoreCase(ra.body.result)) {
                    finish();
                } else {
                    showNote(R.string.objection_add_fail);
                }
            } else {
                showNoteDialog("" , res.head.msg);
            }
        }

        super.netFinishOk(operationType, res, tag);
    }

    public void ok(View v) {
        // Price is checked before reason, so when both are empty only the price notice shows. Text
        // made only of spaces counts as filled.
        if ("".equals(mPrice.getText().toString())) {
            showNote(R.string.objection_price_empty);
        } else if ("".equals(mReason.getText().toString())) {
            showNote(R.string.objection_reason_empty);
        } else {
            addObjectionRequest();
        }
    }
}
