/*
 * Lets the user place a market-price order in one direction, either the "more" side or the "empty"
 * side, as chosen by the isMore intent extra. onCreate restores the rule set saved in UserPrefs,
 * fills the labels, and starts a HqTime timer (period argument 3000) that keeps requesting the
 * live quote. Network replies all come back through netFinishOk and netErr, which route on the
 * service string. The OK button opens a confirm dialog, and confirming sends G_create with the
 * chosen rule index and lot count. A created order opens GoldOrderStatusDialog, which reports back
 * through the handler. Certain failure codes re-fetch risk info, which may swap in new rules, open
 * RuleAffirmActivity, or show a note.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.more.MyWebView;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.cpbBalance.CpbBalanceTopUpOk;
import com.valnolor.cpb.customview.CCheckBox;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.comm.ConfirmDialog;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_buyMainHq;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_create;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_getRisk;

import unnamed.LogUtil;
import unnamed.UserPrefs;
import unnamed.StatisticsUtil;

public class PlaceOrdreActivity extends BaseActivity {
    private static final String Tag = "PlaceOrdreActivity";
    private static final String buyMainHqService = RequestInfo.G_BUY_MAIN_HQ.getOperationType();
    private static final int REQUEST_CODE = 90001;
    private CCheckBox agreementCheck;
    /**
     * Must be ticked before onOkBtn opens the confirm dialog; init ticks it by default.
     */
    private int rule;
    /**
     * Index into ruleType.rules, set to 0 by onRule1 and to 1 by onRule2; createRequest sends that
     * rule's ruleId.
     */
    private boolean isMore;
    /**
     * True for the "more" direction; it picks the colours, the quote field shown (buyPrice or
     * sellPrice) and the direction argument sent to G_create.
     */
    private G_getRisk.Body ruleType;
    /**
     * Rule set parsed from the JSON in UserPrefs; init and ruleShow read from it, and a riskType 0
     * reply replaces it.
     */
    private int num = 1;
    /**
     * Lot count sent with the order; the four buttons set it to 1, 2, 4 or 8, and it starts at 1.
     */
    private G_buyMainHq g_buyMainHq;
    /**
     * Quote-polling timer; it is stopped while an order is being created or the activity is
     * paused, and restarted on errors, on failed creates and on resume.
     */
    private HqTime secondTime;
    /**
     * Status dialog for the last created order; the handler dismisses it before navigating away.
     */
    private GoldOrderStatusDialog dialog;
    /**
     * Passed to GoldOrderStatusDialog, which reports the final order state to it as a Message.
     */
    private Handler handler;
    private String orderNo;

    //改变字体颜色
    private SpannableString agreement(String aText) {
        // Splits the text at the first "《": everything before it is grey and the rest, link
        // included, is blue. For "abc《d》", linkStart is 3, so grey covers [0,3) and blue covers
        // [3,6).
        int linkStart = aText.indexOf("《");
        ForegroundColorSpan spanGray = new ForegroundColorSpan(0xff666666);
        ForegroundColorSpan spanBlue = new ForegroundColorSpan(0xff00a0e8);

        SpannableString textSpanned = new SpannableString(aText);
        textSpanned.setSpan(spanGray, 0, linkStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpanned.setSpan(spanBlue, linkStart, aText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return textSpanned;
    }

    private void emptyInit() {
        // Switches the direction label, the quote text and the OK button to the green "empty"
        // styling; init calls this only when isMore is false.
        TextView direction = (TextView) findViewById(R.id.direction);
        direction.setTextAppearance(this, R.style.font_green_14);
        TextView competitorsPrice = (TextView) findViewById(R.id.competitorsPrice);
        competitorsPrice.setTextAppearance(this, R.style.font_green_14);
        findViewById(R.id.okBtn).setBackgroundResource(R.drawable.transaction_look_down_btn);
    }

    //仓位选择的初始化显示
    private void numShow(boolean focus, TextView text) {
        // Highlights the selected lot-count button and dims the others; each onNumX calls this
        // once for each of the four buttons.
        if (focus) {
            text.setBackgroundResource(R.drawable.transaction_limit);
            text.setTextAppearance(this, R.style.font_gray_0);
        } else {
            text.setBackgroundResource(R.drawable.transaction_limit_blank);
            text.setTextAppearance(this, R.style.font_gray_d);
        }
    }

    //初始化仓位显示
    private void ruleShow(boolean isSelect, TextView number, RelativeLayout bg) {
        // Same idea for the two rule boxes, but the background goes on the enclosing
        // RelativeLayout rather than the TextView.
        if (isSelect) {
            number.setGravity(Gravity.CENTER);
            bg.setBackgroundResource(R.drawable.transaction_limit2);
            number.setTextAppearance(this, R.style.font_gray_0);
        } else {
            number.setGravity(Gravity.CENTER);
            bg.setBackgroundResource(R.drawable.transaction_limit_blank2);
            number.setTextAppearance(this, R.style.font_white_14);
        }
    }

    //初始化规则展示
    private void ruleShow(int index) {
        ((TextView) findViewById(R.id.unitPrice)).setText(ruleType.rules.get(index).fee + Util.transformString(R.string.currency_unit));
        ((TextView) findViewById(R.id.cashDeposit)).setText(ruleType.rules.get(index).earnest + Util.transformString(R.string.currency_unit));

    }

    //初始化信息
    private void init() {
        // Expects extras to be present; isMore decides the direction for the whole screen.
        Bundle bundle = getIntent().getExtras();
        isMore = bundle.getBoolean("isMore");
        agreementCheck = (CCheckBox) findViewById(R.id.agreementCheck);
        agreementCheck.setChecked(true);
        agreementCheck.setCheckListener(new CCheckBox.OnCheckListener() {
            @Override
            public void checkListener(boolean isChecked) {

            }
        });
        ((TextView) findViewById(R.id.unitPriceLable)).setText(transformString(R.string.po_unit_price));
        ((TextView) findViewById(R.id.unitPriceRemark)).setText(transformString(R.string.po_unit_price_remark));
        ((TextView) findViewById(R.id.cashDepositLable)).setText(transformString(R.string.po_cash_deposit));
        ((TextView) findViewById(R.id.cashDepositRemark)).setText(transformString(R.string.po_cash_deposit_remark));
        ((TextView) findViewById(R.id.numLable)).setText(transformString(R.string.po_num));
        ((TextView) findViewById(R.id.btnTxt)).setText(transformString(R.string.po_ok_btn));
        ((TextView) findViewById(R.id.note)).setText(transformString(R.string.po_note));
        ((TextView) findViewById(R.id.agreementTxt)).setText(agreement(transformString(R.string.po_agreement)));
        ((TextView) findViewById(R.id.name)).setText(ruleType.stockCode);
        ((TextView) findViewById(R.id.rule1)).setText(ruleType.rules.get(0).zsFund);
        // Only one or two rules are shown; with a single rule the second box is hidden, though it
        // keeps its space because INVISIBLE is used.
        if (ruleType.rules.size() > 1) {
            ((TextView) findViewById(R.id.rule2)).setText(ruleType.rules.get(1).zsFund);
        } else {
            findViewById(R.id.rule2).setVisibility(View.INVISIBLE);
        }
        TextView direction = (TextView) findViewById(R.id.direction);
        direction.setText(isMore ? transformString(R.string.po_dir_more) : transformString(R.string.po_dir_empty));
        direction.setTextColor(isMore ? transformColor(R.color.profit_gain_red) : transformColor(R.color.profit_loss_green));
        ((TextView) findViewById(R.id.competitorsPrice)).setTextColor(isMore ? transformColor(R.color.profit_gain_red) : transformColor(R.color.profit_loss_green));
        ((CTitle) findViewById(R.id.titleL)).setTitleClick(new CTitle.TitleClick() {
            @Override
            public void leftClick(View view) {
                onBackPressed();
            }

            @Override
            public void rightClick(View view) {
            }
        });
        if (!isMore) {
            emptyInit();
        }

        // Refreshes the fee and deposit labels for the current rule index, which is 0 on first
        // display.
        secondTime = new HqTime(new SecondListion(), 3000);
        ruleShow(rule);
    }

    private void riskNote(String ruleId, String note) {
        // ruleId is accepted but only the note text is shown.
        showNoteDialog(null, note);
    }

    class SecondListion implements HqTime.OnListener {
        @Override
        public void onAlarmClock() {
            // Each timer tick asks for the quote; the reply arrives in netFinishOk under
            // buyMainHqService.
            G_buyMainHq.g_buyMainHq(PlaceOrdreActivity.this, UserPrefs.getInstance(PlaceOrdreActivity.this).getProductType(), PlaceOrdreActivity.this, buyMainHqService);
        }
    }

    public void buyNote() {
        // Confirm dialog whose OK button sends the order through createRequest; cancel just closes
        // it.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMsgText(confirmMsg());
        dialog.setBtnOkBg(isMore ? R.drawable.transaction_look_up_btn : R.drawable.transaction_look_down_btn);
        dialog.setBtnClickListener(new ConfirmDialog.onBtnClickListener() {
            @Override
            public void onBtnOkClick(View v) {
                createRequest();
            }

            @Override
            public void onBtnCancelClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * Builds the prompt as msg + direction + ok text. With lengths 4, 2 and 2, grey covers [0,4),
     * the direction colour covers [4,6) and grey covers [6,8).
     */
    private SpannableString confirmMsg() {
        String directionText = null;
        if (isMore) {
            directionText = transformString(R.string.make_more);
        } else {
            directionText = transformString(R.string.make_empty);
        }
        String msg = transformString(R.string.sell_affirm);
        String ok = transformString(R.string.po_ok_btn);
        SpannableString text = new SpannableString(msg + directionText + ok);
        text.setSpan(new ForegroundColorSpan(transformColor(R.color.text_color_666666)), 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The direction and tail spans are added only when the direction text is non-empty;
        // otherwise only the leading grey span is set.
        if (null != directionText && directionText.length() != 0) {
            text.setSpan(new ForegroundColorSpan(transformColor(isMore ? R.color.profit_gain_red : R.color.profit_loss_green)), msg.length(), msg.length() + directionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(transformColor(R.color.text_color_666666)), msg.length() + directionText.length(), msg.length() + directionText.length() + ok.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return text;
    }

    private void createRequest() {
        // Polling pauses while the order is in flight and restarts in netErr or on a failed
        // create.
        secondTime.stopTime();
        showWaitDialog("");
        // Sends the direction as 0 for "more" and 1 for "empty", together with the selected rule's
        // ruleId, the stock code from UserPrefs and the lot count.
        G_create.gCreate(this, ruleType.rules.get(rule).ruleId, UserPrefs.getInstance(this).getStockCode(), isMore ? 0 : 1, num, this, RequestInfo.G_CREATE.getOperationType());
    }

    @Override
    public void netErr(String service, int errorcode, String desc) {
        // Restarts polling after any failed request. Failed quote polls are dropped silently;
        // other failures re-enable OK and go to the base handler.
        secondTime.run();
        if (!RequestInfo.G_BUY_MAIN_HQ.getOperationType().equals(service)) {
            findViewById(R.id.okBtn).setEnabled(true);
            super.netErr(service, errorcode, desc);
        }
    }

    @Override
    public void netFinishOk(String service, BaseRes bean, String jsonStr) {
        // Quote reply: only a success code updates the price shown, using buyPrice for the "more"
        // side and sellPrice otherwise.
        if (RequestInfo.G_BUY_MAIN_HQ.getOperationType().equals(service)) {
            this.g_buyMainHq = (G_buyMainHq) bean;
            LogUtil.logDebug(Tag, "code=" + g_buyMainHq.head.code);
            if ((g_buyMainHq.head.code == NetworkResultInfo.SUCCESS.getValue())) {
                TextView competitorsPrice = (TextView) findViewById(R.id.competitorsPrice);
                competitorsPrice.setText(isMore ? g_buyMainHq.body.buyPrice : g_buyMainHq.body.sellPrice);
            }

        } else if (RequestInfo.G_CREATE.getOperationType().equals(service) || RequestInfo.A_CREATE.getOperationType().equals(service)) {
            hideWaitDialog();
            G_create createRes = (G_create) bean;
            if (createRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // Joins the order IDs for the status dialog, which later posts its outcome to the
                // handler.
                orderNo = orderNums(createRes.body.orders);
                dialog = new GoldOrderStatusDialog(this, orderNo, handler);
                dialog.show();
                findViewById(R.id.okBtn).setEnabled(true);
                return;
            } else {
                // Any failed create resumes polling before the failure code is examined.
                secondTime.run();
                // Codes 90001 and 20102, and any code whose decimal text starts with "900" (such
                // as 90005), trigger a risk re-fetch rather than a plain error note.
                if (createRes.head.code == 90001 || createRes.head.code == 20102) {
                    showWaitDialog("");
                    G_getRisk.g_getRisk(this, UserPrefs.getInstance(this).getProductType(), PlaceOrdreActivity.this, RequestInfo.G_GET_RISK.getOperationType());
                    findViewById(R.id.okBtn).setEnabled(true);
                    return;
                } else if (String.valueOf(createRes.head.code).startsWith("900")) {
                    showWaitDialog("");
                    G_getRisk.g_getRisk(this, UserPrefs.getInstance(this).getProductType(), PlaceOrdreActivity.this, RequestInfo.G_GET_RISK.getOperationType());

                    findViewById(R.id.okBtn).setEnabled(true);
                    return;
                } else {
                    findViewById(R.id.okBtn).setEnabled(true);
                    showNoteDialog(null, createRes.head.msg);
                    return;
                }

            }

        } else if (RequestInfo.G_GET_RISK.getOperationType().equals(service)) {
            hideWaitDialog();
            G_getRisk g_getRisk = (G_getRisk) bean;
            if (g_getRisk.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                UserPrefs userPrefs = UserPrefs.getInstance(this);
                userPrefs.setProductTypeData(new Gson().toJson(g_getRisk.body));
                userPrefs.commit();
                // riskType 0 swaps in the new rules, refreshes both rule labels and re-selects the
                // first rule through onRule1(null).
                if (g_getRisk.body.riskType == 0) {
                    ruleType = g_getRisk.body;
                    ((TextView) findViewById(R.id.rule1)).setText(ruleType.rules.get(0).zsFund);
                    if (ruleType.rules.size() > 1) {
                        ((TextView) findViewById(R.id.rule2)).setText(ruleType.rules.get(1).zsFund);
                        findViewById(R.id.rule2).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rule2).setVisibility(View.INVISIBLE);
                    }
                    onRule1(null);
                } else if (g_getRisk.body.riskType == 1) {
                    Intent intent = new Intent(this, RuleAffirmActivity.class);
                    intent.putExtra("isMore", isMore);
                    intent.putExtra("isHave", true);
                    intent.putExtra("rule_id", g_getRisk.body.riskId);
                    startActivityForResult(intent, RuleAffirmActivity.RESULT_CODE);
                } else if (g_getRisk.body.riskType == 2) {
                    riskNote(g_getRisk.body.riskId, g_getRisk.body.riskMsg);
                }
            } else {
                showNoteDialog(null, g_getRisk.head.msg);
            }

        }
    }

    /**
     * Comma-joins the IDs: {12,34,56} gives "12,34,56". A null or empty array gives "".
     */
    public String orderNums(int[] orders) {
        StringBuffer sb = new StringBuffer();
        if (null != orders) {
            for (int i = 0; i < orders.length; i++) {
                if (i == 0) {
                    sb.append(orders[i]);
                } else {
                    sb.append("," + orders[i]);
                }
            }
        }
        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; a matching result resends the order with the current
        // rule and lot count.
        if (resultCode == RuleAffirmActivity.RESULT_CODE) {
            createRequest();
        }
    }


    //余额不足
    private void balanceNotEnough(String content) {
        // An empty content falls back to the default low-balance text; OK opens the top-up screen.
        CDialog dialog = new CDialog(this);
        if (content.isEmpty()) {
            dialog.setMsg(Util.transformString(R.string.po_balance_not_enough));
        } else {
            dialog.setMsg(content);
        }
        dialog.setBtnOkTxt(Util.transformString(R.string.po_recharge_ok));
        dialog.setBtnCancelTxt(Util.transformString(R.string.po_recharge_cancel));
        dialog.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                Intent intent = new Intent(PlaceOrdreActivity.this, CpbBalanceTopUpOk.class);
                startActivity(intent);
            }

            @Override
            public void CancelClick() {

            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to NavigationActivity and finishes this screen, rather than returning
        // to whatever opened it.
        startActivity(new Intent(this, NavigationActivity.class));
        finish();
    }

    public void onOkBtn(View view) {
        // The analytics event is logged when the dialog opens, before the user confirms.
        if (agreementCheck.isChecked()) {
            buyNote();
            if (isMore) {
                StatisticsUtil.trackEvent(this, "CPB_Call_By_Market_Price");
            } else {
                StatisticsUtil.trackEvent(this, "CPB_PUT_By_Market_Price");
            }
        } else {
            showNoteDialog(null, transformString(R.string.po_agreement_note));
        }
    }

    public void onRule1(View view) {
        // Selects rule 0, restyles both rule boxes and refreshes the fee and deposit labels; the
        // riskType 0 path calls it with a null view.
        rule = 0;
        TextView rule1 = (TextView) findViewById(R.id.rule1);
        RelativeLayout rule1rl = (RelativeLayout) findViewById(R.id.rule1rl);
        ruleShow(true, rule1, rule1rl);
        TextView rule2 = (TextView) findViewById(R.id.rule2);
        RelativeLayout rule2rl = (RelativeLayout) findViewById(R.id.rule2rl);
        ruleShow(false, rule2, rule2rl);
        ruleShow(rule);
    }

    public void onRule2(View view) {
        // Selects rule 1; the box is only visible when ruleType has at least two rules.
        rule = 1;
        RelativeLayout rule1rl = (RelativeLayout) findViewById(R.id.rule1rl);
        TextView rule1 = (TextView) findViewById(R.id.rule1);
        ruleShow(false, rule1, rule1rl);
        RelativeLayout rule2rl = (RelativeLayout) findViewById(R.id.rule2rl);
        TextView rule2 = (TextView) findViewById(R.id.rule2);
        ruleShow(true, rule2, rule2rl);
        ruleShow(rule);
    }

    public void onNum1(View view) {
        TextView num1 = (TextView) findViewById(R.id.num1);
        numShow(true, num1);
        TextView num2 = (TextView) findViewById(R.id.num2);
        numShow(false, num2);
        TextView num3 = (TextView) findViewById(R.id.num3);
        numShow(false, num3);
        TextView num4 = (TextView) findViewById(R.id.num4);
        numShow(false, num4);
        num = 1;
    }

    public void onNum2(View view) {
        TextView num1 = (TextView) findViewById(R.id.num1);
        numShow(false, num1);
        TextView num2 = (TextView) findViewById(R.id.num2);
        numShow(true, num2);
        TextView num3 = (TextView) findViewById(R.id.num3);
        numShow(false, num3);
        TextView num4 = (TextView) findViewById(R.id.num4);
        numShow(false, num4);
        num = 2;
    }

    public void onNum3(View view) {
        TextView num1 = (TextView) findViewById(R.id.num1);
        numShow(false, num1);
        TextView num2 = (TextView) findViewById(R.id.num2);
        numShow(false, num2);
        TextView num3 = (TextView) findViewById(R.id.num3);
        numShow(true, num3);
        TextView num4 = (TextView) findViewById(R.id.num4);
        numShow(false, num4);
        // The third button maps to 4 lots, not 3.
        num = 4;
    }

    public void onNum4(View view) {
        TextView num1 = (TextView) findViewById(R.id.num1);
        numShow(false, num1);
        TextView num2 = (TextView) findViewById(R.id.num2);
        numShow(false, num2);
        TextView num3 = (TextView) findViewById(R.id.num3);
        numShow(false, num3);
        TextView num4 = (TextView) findViewById(R.id.num4);
        numShow(true, num4);
        // The fourth button maps to 8 lots.
        num = 8;
    }

    public void onAgreement(View view) {
        Intent intent = new Intent(this, MyWebView.class);
        // Shows the rule page from H5Url in the in-app web view, with the rule confirmation title.
        intent.putExtra(MyWebView.orderUrlKey, H5Url.instance().rule());
        intent.putExtra("titleL", transformString(R.string.rule_affirm_title));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_ordre_activity);
        // ruleType has to be restored before init, which reads ruleType.rules straight away.
        ruleType = new Gson().fromJson(UserPrefs.getInstance(this).getProductTypeData(), G_getRisk.Body.class);
        init();
        secondTime = new HqTime(new SecondListion(), 3000);
        // Requests a quote at once instead of waiting for the first timer tick.
        G_buyMainHq.g_buyMainHq(this, UserPrefs.getInstance(this).getProductType(), PlaceOrdreActivity.this, buyMainHqService);
        // Receives the final order status. Success goes to the navigation screen with tag 1 and a
        // forced refresh, failure with tag 0, and CLEAR_TOP drops screens above it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = null;
                switch (msg.what) {
                    case GoldOrderStatusDialog.STATE_SUCCESS:
                        intent = new Intent(PlaceOrdreActivity.this, NavigationActivity.class);
                        intent.putExtra("tag", 1);
                        intent.putExtra("isForceRefresh", true);
                        break;
                    case GoldOrderStatusDialog.STATE_FAIL:
                        intent = new Intent(PlaceOrdreActivity.this, NavigationActivity.class);
                        intent.putExtra("tag", 0);
                        break;
                    default:
                        break;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PlaceOrdreActivity.this.startActivity(intent);
                PlaceOrdreActivity.this.finish();
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.logError(Tag, "ishowing=" + isShowing);
        // Polling stops while the screen is not in the foreground.
        secondTime.stopTime();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logError(Tag, "ishowing=" + isShowing);
        // Polling resumes whenever the screen comes back into view.
        secondTime.run();
    }

    private int transformColor(int arg) {

        return getResources().getColor(arg);
    }

    private String transformString(int arg) {
        return getResources().getString(arg);
    }
}
