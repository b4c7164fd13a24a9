/*
 * Earnings screen of the purchase-coin account. On creation it shows a waiting dialog and queries
 * the earnings account with itself as the callback. A success reply fills the balance and frozen
 * amount and keeps the withdrawable amount; an empty or zero balance, an error head or a network
 * error disables the extract button. Extract opens CpbEarningsTopUpOk with the withdrawable amount
 * as its limit, and a RESULT_OK coming back from that flow is passed on while this screen closes
 * too.
 */
package com.valnolor.cpb.cpbEarnings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;

import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.StatisticsUtil;
import unnamed.UiUtil;

/**
 * 采购宝：我的采购币：收益
 */
public class CpbEarnings extends BaseActivity {

    private TextView rmb_freeze;
    private TextView rmbid;
    /**
     * Withdrawable amount from the last account reply; it starts empty and is handed to the
     * extract screen as its limit.
     */
    private String withdrawAmount = "";

    /** 查询收益账户信息*/
    private void accountInfo() {
        NetworkRequestManager requestManager = new NetworkRequestManager(this);
        HashMap<String, String> postParams = App.instance().postParams();
        postParams.put("operationType",
                RequestInfo.ACCOUNTINFO.getOperationType());
        requestManager.requestTyped(getResources().getString(
                R.string.service_platform),
                RequestInfo.ACCOUNTINFO.getOperationType(), postParams,
                AccountInfoRes.class,null);
    }

    private void init() {
        rmb_freeze = (TextView) findViewById(R.id.rmb_freezeid);
        rmbid = (TextView) findViewById(R.id.rmbid);
    }

    /**
     * A failed request leaves withdrawAmount empty, so the extract button is disabled instead of
     * opening the next screen without a limit.
     */
    @Override
    public void netErr(String operationType, int error_code, String msg) {
        super.netErr(operationType, error_code, msg);
        Button extractButton = (Button) findViewById(R.id.onCpbExtractid);
        extractButton.setEnabled(false);
        extractButton.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.not_an_option_button));
    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
        hideWaitDialog();
        // A success head is handled per operation type; any other code disables extract and shows
        // the server's message.
        if (baseRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
            if (RequestInfo.ACCOUNTINFO.getOperationType().equals(operationType)) {
                AccountInfoRes accountInfoRes = (AccountInfoRes) baseRes;
                // The balance goes through nullToEmpty, while the frozen amount is shown as the
                // server sent it.
                rmbid.setText(UiUtil.nullToEmpty(accountInfoRes.body.profitAmount));
                rmb_freeze.setText(accountInfoRes.body.freezeAmount);
                withdrawAmount = accountInfoRes.body.withdrawAmount;
                // Both checks use the nullToEmpty value, so a null balance counts as empty and
                // short-circuits before parseDouble; a balance of "0.00" parses to 0 and also
                // disables extract.
                if (UiUtil.nullToEmpty(accountInfoRes.body.profitAmount).equals("") || Double.parseDouble(UiUtil.nullToEmpty(accountInfoRes.body.profitAmount)) == 0) {
                    Button extractButton = (Button) findViewById(R.id.onCpbExtractid);
                    extractButton.setEnabled(false);
                    extractButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.not_an_option_button));
                }

            }
        } else {
            Button extractButton = (Button) findViewById(R.id.onCpbExtractid);
            extractButton.setEnabled(false);
            extractButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.not_an_option_button));
            showNoteDialog(null, baseRes.head.msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK arrives when CpbEarningsTopUpOk forwards the success screen's result; this
        // screen passes the same data up and closes. Other codes, such as the failure screen's,
        // leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 提取
     */
    public void onCpbExtract(View v) {
        StatisticsUtil.trackEvent(this, "CPB_earnings");
        Intent intent = new Intent(CpbEarnings.this, CpbEarningsTopUpOk.class);
        // The key "rmb_cash" must match what CpbEarningsTopUpOk.init reads as the limit.
        intent.putExtra("rmb_cash", withdrawAmount);
        // Request code 0x04 is not checked in onActivityResult; only the result code decides what
        // happens.
        startActivityForResult(intent, 0x04);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpb_earnings);
        init();
        // The activity itself is the callback, so the reply lands in netFinishOk or netErr, where
        // the dialog is dealt with.
        showWaitDialog("");
        AccountInfoRes.accountInfo(this, this);
    }

}
