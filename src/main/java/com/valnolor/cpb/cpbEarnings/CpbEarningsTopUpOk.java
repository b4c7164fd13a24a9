/*
 * Screen for moving earnings into purchase coins. It shows the maximum withdrawable amount
 * received from CpbEarnings, validates the typed amount and sends a WITHDRAW2CPB request. A reply
 * with result "1" opens CpbEarningsTopUpSuccess with the amount and type "1"; any other result
 * opens CpbEarningsTopUpFailure with type "1". Result codes from those screens are passed back to
 * the caller in onActivityResult.
 */
package com.valnolor.cpb.cpbEarnings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.cpbBalance.CpbBalanceTopUpOk;
import com.valnolor.cpb.customview.CEditText;

import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UiUtil;

/**
 * 采购宝：我的采购币：收益：提取到采购币
 */
public class CpbEarningsTopUpOk extends BaseActivity {
    private String rmb_cash;
    private CEditText money_id;
    private String money;

    private String result = "";

    private void init() {
        Bundle bundle = getIntent().getExtras();
        // The screen expects an extras bundle from CpbEarnings; rmb_cash is the upper bound
        // checked in onCpbEarningsTopUpOk.
        rmb_cash = bundle.getString("rmb_cash");

        TextView tx = (TextView) findViewById(R.id.rmb_cash_id);
        // The limit is shown as HTML, a gray label followed by the amount in red.
        tx.setText(Html.fromHtml(
                        "<font color='#cccccc'>本次最多可提取 </font><font color='#e6081e'>"
                        + rmb_cash + "</font>"
        ));

        money_id = (CEditText) findViewById(R.id.money_id);
    }

    /**
     * 提取收益到采购币
     */
    private void withdraw2cpb(String money) {
        NetworkRequestManager requestManager = new NetworkRequestManager(this);
        HashMap<String, String> postParams = App.instance().postParams();
        postParams.put("operationType",
                RequestInfo.WITHDRAW2CPB.getOperationType());
        // money is the text that passed every check in onCpbEarningsTopUpOk, sent unchanged.
        postParams.put("money", money);

        requestManager.requestTyped(getResources().getString(
                R.string.service_platform),
                RequestInfo.WITHDRAW2CPB.getOperationType(), postParams,
                Withdraw2cpb.class,null);

    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
        hideWaitDialog();
        if (baseRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
            if (RequestInfo.WITHDRAW2CPB.getOperationType().equals(operationType)) {
                Withdraw2cpb withdraw2cpb = (Withdraw2cpb) baseRes;
                result = withdraw2cpb.body.result;
                // Only "1" counts as success; any other value, such as "0" or an unknown code,
                // takes the failure path.
                if (result.equals("1")) {
                    Intent intent = new Intent(CpbEarningsTopUpOk.this,
                            CpbEarningsTopUpSuccess.class);
                    HashMap<String, String> extras = new HashMap<String, String>();

                    // The success screen shows the amount the server sends back, not the typed
                    // text.
                    extras.put("money", withdraw2cpb.body.money);
                    extras.put("type", "1");

                    intent.putExtra(CpbEarningsTopUpSuccess.FLAG, extras);
                    startActivityForResult(intent, 0x04);
                } else {
                    Intent intent = new Intent(CpbEarningsTopUpOk.this,
                            CpbEarningsTopUpFailure.class);
                    HashMap<String, String> flag = new HashMap<String, String>();
                    // The map is attached before "type" is put in, but the intent is only sent on
                    // the next lines, so the extra already holds "type" when the failure screen
                    // reads it.
                    intent.putExtra(CpbEarningsTopUpFailure.FLAG, flag);
                    flag.put("type", "1");
                    startActivityForResult(intent, 0x04);
                }
            }
        } else {
            // A non-success head shows the server message and keeps this screen open so the amount
            // can be changed.
            showNoteDialog(null, baseRes.head.msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both RESULT_OK and the failure screen's code close this screen and pass the result
        // up. The earnings screen then closes only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        } else if (resultCode == CpbEarningsTopUpFailure.resultFailure) {
            setResult(CpbEarningsTopUpFailure.resultFailure, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onCpbEarningsTopUpOk(View v) {
        // Checks run in order and each failing one ends with a dialog: empty input, format via
        // CpbBalanceTopUpOk.checkAmount, above the limit, then zero. With a limit of 50.00, an
        // input of 60 stops at the limit check, while 20 passes all checks and is sent.
        money = money_id.getText();
        if (money.equals("")) {
            showNoteDialog("", "请填写提取金额");
        } else if (!CpbBalanceTopUpOk.checkAmount(money)) {
            showNoteDialog(null, getResources().getString(
                    R.string.lib_amount_format_err));
        } else if (UiUtil.toDouble(rmb_cash) < UiUtil.toDouble(money)) {
            showNoteDialog("", "提取金额不能超过最多可提取金额");
        } else if (Double.parseDouble(money) > 0) {
            // The waiting dialog is closed in netFinishOk.
            showWaitDialog("");
            withdraw2cpb(money);
        } else {
            showNoteDialog("", "提取金额不能为0元");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpb_earnings_top_up_ok);
        init();
    }

}
