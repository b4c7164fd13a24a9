/*
 * Shows the withdrawable balance and bank cards and sends withdrawals. On create it requests the
 * balance, cards and quota; after the first successful load it fetches each bank's
 * single-withdrawal limit once into onceLimits. onWithdraw checks the amount against the balance
 * and the limit before sending. The outcome page and the add-card page are both opened for a
 * result, and onActivityResult either closes this page or reloads.
 */
package com.valnolor.cpb.cpbBalance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.cpbEarnings.CpbEarningsTopUpFailure;
import com.valnolor.cpb.cpbEarnings.CpbEarningsTopUpSuccess;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UiUtil;

/**
 * 操盘宝余额：充值、提现到银行卡、添加提现银行卡
 */
public class CpbBalanceAccount extends BaseActivity {
    private TextView balance_id;
    private TextView quota_id;
    private ListView card_list;
    private CEditText withdraw_money_id;

    private RequestWithdrawRes2.Body withdrawInfo;
    /** 各银行单笔提现限额 */
    private HashMap<String, String> onceLimits = new HashMap<String, String>();

    private void post(RequestInfo request, HashMap<String, String> postParams, Class<?> resClass) {
        NetworkRequestManager requestManager = new NetworkRequestManager(this);
        postParams.put("operationType", request.getOperationType());
        requestManager.requestTyped(getResources().getString(R.string.service_platform),
                request.getOperationType(), postParams, resClass, null);
    }

    /** 余额、提现银行卡和今日额度 */
    private void requestWithdraw2() {
        post(RequestInfo.REQUEST_WITH_DRAW2, App.instance().postParams(), RequestWithdrawRes2.class);
    }

    /** 提现到银行卡 */
    private void doWithdraw(String cardId, String money) {
        HashMap<String, String> postParams = App.instance().postParams();
        postParams.put("cardId", cardId);
        postParams.put("money", money);
        post(RequestInfo.DOWITHDRAW, postParams, WithdrawalCardRes.class);
    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String tag) {
        hideWaitDialog();
        // Handled before the generic failure check, so a failed withdrawal opens the failure page
        // instead of a note dialog.
        if (RequestInfo.DOWITHDRAW.getOperationType().equals(operationType)) {
            HashMap<String, String> flag = new HashMap<String, String>();
            flag.put("type", "2");
            Intent intent;
            if (baseRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                WithdrawalCardRes withdrawalCardRes = (WithdrawalCardRes) baseRes;
                intent = new Intent(this, CpbEarningsTopUpSuccess.class);
                // The amount shown on the success page is the text still in the input, not a value
                // from the server.
                flag.put("money", withdraw_money_id.getText());
                flag.put("successTitle", withdrawalCardRes.body.successTitle);
                flag.put("successMsg", withdrawalCardRes.body.successMsg);
                intent.putExtra(CpbEarningsTopUpSuccess.FLAG, flag);
            } else {
                intent = new Intent(this, CpbEarningsTopUpFailure.class);
                flag.put("msg", UiUtil.nullToEmpty(baseRes.head.msg));
                intent.putExtra(CpbEarningsTopUpFailure.FLAG, flag);
            }
            startActivityForResult(intent, 2);
        } else if (baseRes.head.code != NetworkResultInfo.SUCCESS.getValue()) {
            showNoteDialog(null, baseRes.head.msg);
        } else if (RequestInfo.REQUEST_WITH_DRAW2.getOperationType().equals(operationType)) {
            withdrawInfo = ((RequestWithdrawRes2) baseRes).getBody();
            balance_id.setText("可用余额 " + withdrawInfo.getBalance() + "元");
            quota_id.setText("今日可提现" + withdrawInfo.getQuota() + "元，单笔最低" + withdrawInfo.getMinQuota()
                    + "元，" + withdrawInfo.getToAccountTime() + "到账");
            ArrayList<String> cards = new ArrayList<String>();
            for (RequestWithdrawRes2.Card card : withdrawInfo.getCardList()) {
                cards.add(card.getShowInfo());
            }
            // The adapter keeps getCardList's order, so a checked list position is also that
            // card's index.
            card_list.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_single_choice, cards));
            if (!cards.isEmpty()) {
                // The first card is preselected; with no cards nothing is checked, and onWithdraw
                // then prompts for a card.
                card_list.setItemChecked(0, true);
            }
            // Limits are fetched only while the map is empty, so later reloads reuse them and a
            // failed fetch is retried on the next reload.
            if (onceLimits.isEmpty()) {
                post(RequestInfo.WITHDRAWBANKS, App.instance().postParams(), WithdrawBanksList.class);
            }
        } else if (RequestInfo.WITHDRAWBANKS.getOperationType().equals(operationType)) {
            for (WithdrawBanksList.Banks bank : ((WithdrawBanksList) baseRes).body.banks) {
                // Keyed by bank code; a later entry with the same code overwrites an earlier one.
                onceLimits.put(bank.bankCode, bank.withdrawOnceLimit.amount);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: a successful withdrawal (code 2, RESULT_OK) closes this page. Code 1 with
        // RESULT_OK, or code 2 with any other result, reloads. A cancelled add-card page (code 1,
        // not OK) changes nothing.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // 提现成功：回到我的账户，刷新余额
            setResult(RESULT_OK, data);
            finish();
        } else if ((requestCode == 1 && resultCode == RESULT_OK) || requestCode == 2) {
            // 添加了银行卡，或提现未成功：重新取余额和银行卡
            showWaitDialog("");
            requestWithdraw2();
        }
    }

    public void onTopUp(View v) {
        startActivity(new Intent(this, CpbBalanceTopUpOk.class));
    }

    public void onAddCard(View v) {
        startActivityForResult(new Intent(this, AddDrawCashActivity.class), 1);
    }

    public void onWithdraw(View v) {
        if (withdrawInfo == null) {
            return;
        }
        String money = withdraw_money_id.getText();
        int position = card_list.getCheckedItemPosition();
        // getCheckedItemPosition gives -1 when nothing is checked, which fails this range check.
        if (position < 0 || position >= withdrawInfo.getCardList().size()) {
            showNoteDialog("", "请选择提现银行卡");
        } else if (money.equals("")) {
            showNoteDialog("", "请填写提现金额");
        } else if (!CpbBalanceTopUpOk.checkAmount(money)) {
            showNoteDialog(null, getResources().getString(R.string.lib_amount_format_err));
        } else if (Double.parseDouble(money) == 0) {
            showNoteDialog("", "提现金额不能为0元");
        } else if (UiUtil.toDouble(withdrawInfo.getBalance()) < Double.parseDouble(money)) {
            showNoteDialog("", "提现金额不能超过可用余额");
        } else {
            RequestWithdrawRes2.Card card = withdrawInfo.getCardList().get(position);
            String onceLimit = onceLimits.get(card.getBankCode());
            // The limit is enforced only when one is known for the card's bank; for a bank with no
            // known limit the check is skipped.
            if (onceLimit != null && UiUtil.toDouble(onceLimit) < Double.parseDouble(money)) {
                showNoteDialog("", "超过该银行单笔限额" + onceLimit + "元");
            } else {
                showWaitDialog("");
                doWithdraw(card.getCardId(), money);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpb_balance_account);
        ((CTitle) findViewById(R.id.titleL)).setTitle("操盘宝余额");
        balance_id = (TextView) findViewById(R.id.balance_id);
        quota_id = (TextView) findViewById(R.id.quota_id);
        card_list = (ListView) findViewById(R.id.card_list);
        // Single-choice mode is needed for getCheckedItemPosition to report the chosen card.
        card_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        withdraw_money_id = (CEditText) findViewById(R.id.withdraw_money_id);
        showWaitDialog("");
        // The first load runs under the wait dialog, which netFinishOk hides.
        requestWithdraw2();
    }

}
