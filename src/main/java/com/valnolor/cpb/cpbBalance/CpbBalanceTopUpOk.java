/*
 * Lets the user enter a top-up amount and submits a deposit order. onTopUp checks the text from
 * the amount field, shows the wait dialog and calls deposit. The activity itself is the request
 * callback, so the reply comes back in netFinishOk. That method closes the wait dialog and shows
 * either the new order number or the server's message.
 */
package com.valnolor.cpb.cpbBalance;

import android.os.Bundle;
import android.view.View;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;

import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 操盘宝：充值。充值订单交给支付渠道付款，付款到账后余额才增加
 */
public class CpbBalanceTopUpOk extends BaseActivity {
    private CEditText money_id;

    /**
     * 金额格式：数字，最多两位小数
     */
    public static boolean checkAmount(String money) {
        // Accepts digits with an optional one- or two-digit fraction: "12", "12.5" and "12.50"
        // pass, while "12.", ".5", "1,000" and "12.505" fail; null returns false.
        return money != null && money.matches("\\d+(\\.\\d{1,2})?");
    }

    /**
     * 生成充值订单
     */
    private void deposit(String money) {
        NetworkRequestManager requestManager = new NetworkRequestManager(this);
        HashMap<String, String> postParams = App.instance().postParams();
        postParams.put("operationType", RequestInfo.DEPOSITE.getOperationType());
        postParams.put("money", money);
        requestManager.requestTyped(getResources().getString(R.string.service_platform),
                RequestInfo.DEPOSITE.getOperationType(), postParams, DepositeRes.class, null);
    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
        hideWaitDialog();
        // Any non-success code shows the server message whatever the operation; a success for
        // another operation type shows nothing.
        if (baseRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
            if (RequestInfo.DEPOSITE.getOperationType().equals(operationType)) {
                DepositeRes depositeRes = (DepositeRes) baseRes;
                showNoteDialog(null, "充值订单" + depositeRes.body.businessId + "已提交，待支付渠道付款后到账");
            }
        } else {
            showNoteDialog(null, baseRes.head.msg);
        }
    }

    public void onTopUp(View v) {
        String money = money_id.getText();
        if (money.equals("")) {
            showNoteDialog("", "请填写充值金额");
        } else if (!checkAmount(money)) {
            showNoteDialog(null, getResources().getString(R.string.lib_amount_format_err));
        } else if (Double.parseDouble(money) > 0) {
            showWaitDialog("");
            deposit(money);
        } else {
            showNoteDialog("", "充值金额不能为0元");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpb_balance_top_up_ok);
        ((CTitle) findViewById(R.id.titleL)).setTitle("操盘宝充值");
        // onTopUp reads this field, so it has to be assigned here when the layout is set.
        money_id = (CEditText) findViewById(R.id.top_up_money_id);
    }

}
