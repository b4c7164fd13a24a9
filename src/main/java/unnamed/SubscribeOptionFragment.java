/*
 * Drives a stock subscription form. Fund-size and rule options are read from stored product JSON,
 * a price timer and a max-amount timer keep the quote and the usable amount current, and the book
 * button sends a create request once the user confirms. Option buttons carry their fund or rule
 * type in the view tag, and selectedFund and selectedRuleType hold the current choice for the
 * create request. bookAmount comes from the max-amount reply for the selected fund. Replies arrive
 * through the two netFinishOk overloads: a successful create opens StockCreateProgressDialog,
 * which reports back through uiHandler, and code 5000 hands over to RuleConfirmFragment.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CCheckBox;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.transaction.comm.MyDialog;
import com.valnolor.cpb.transaction.comm.SuperActivityNoAnimation;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.gold.hhq.HqTime;
import com.valnolor.cpb.transaction.stock.SubscribeOption;
import com.valnolor.cpb.transaction.stock.page.BuyPage;
import com.valnolor.cpb.transaction.stock.page.mode.StockCreateRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockHQRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockMaxAmountRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockProjectAndRiskRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockProjectAndRiskRes.ProjectStruct;
import com.valnolor.cpb.transaction.stock.page.mode.StockProjectAndRiskRes.RuleStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SubscribeOptionFragment extends FragmentBase {

    /**
     * Hosting activity, set by the constructor and again in onAttach; it sends every request,
     * shows the wait and note dialogs and swaps fragments.
     */
    private SubscribeOption subscribeOption;
    private HqTime priceTimer;
    private HqTime amountTimer;
    /**
     * Progress dialog of the latest successful create; uiHandler clears it on any message, and so
     * does onDestroy.
     */
    private StockCreateProgressDialog createDialog;
    private Handler uiHandler;

    /** For the framework, which restores the fragment; onAttach hands it its activity. */
    public SubscribeOptionFragment() {
        // Delegating makes sure uiHandler exists even when the framework recreates the fragment;
        // subscribeOption stays null until onAttach.
        this(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to be a SubscribeOption, or it throws
        // ClassCastException.
        subscribeOption = (SubscribeOption) activity;
    }

    public SubscribeOptionFragment(SubscribeOption subscribeOption_) {
        subscribeOption = subscribeOption_;

        // On the main looper, so dismissal and navigation run on the UI thread. Every message
        // first closes the progress dialog. What 0 (the 15000 ms timeout) and 1 (final order state
        // shown) then return to navigation, while 2 (create state failed) leaves the user on this
        // form.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (createDialog != null) {
                    createDialog.dismiss();
                    createDialog = null;
                }
                switch (msg.what) {
                    case 0:
                        openNavigation();
                        break;
                    case 1:
                        openNavigation();
                        break;
                }
            }
        };
    }

    private void openNavigation() {
        Intent intent = new Intent(subscribeOption, NavigationActivity.class);
        // setFlags replaces any existing flags and addFlags ORs in the second, so the intent
        // carries CLEAR_TOP and SINGLE_TOP together and reuses an existing NavigationActivity in
        // the task instead of stacking a new one.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.setFlags(flags);
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP;
        intent.addFlags(flags);
        intent.putExtra("tag", 1);
        intent.putExtra("isForceRefresh", true);
        startActivity(intent);
    }

    /**
     * Five fund-size slots; bindFundOptions spreads the product list over them and hides the
     * unused ones.
     */
    private TextView limit1wButton;
    private TextView limit2wButton;
    private TextView limit3wButton;
    private TextView limit4wButton;
    private TextView limit5wButton;

    /**
     * Two rule slots, filled with the first two rules of the selected fund.
     */
    private TextView maxLossLimit01Button;
    private TextView maxLossLimit02Button;

    private CCheckBox agreeCheck;

    private BuyPage.StockInfo stockInfo;

    /**
     * Current fund choice, kept as the stockFund string and as its highlighted view; selectFund
     * compares against the string to ignore repeat taps.
     */
    private String selectedFund;
    private TextView selectedFundView;
    private String selectedRuleType;
    private TextView selectedRuleView;

    /**
     * Share amount for the selected fund from the max-amount reply. Empty or "0" keeps the book
     * button disabled, and an empty value stops submitCreate from sending.
     */
    private String bookAmount;
    private String fundUseRatioTemplate;

    private String handlingChargeTemplate;
    private String guaranteedTemplate;

    /**
     * Both maps are keyed by stockFund; refreshes overwrite entries but never remove any.
     */
    private HashMap<String, StockMaxAmountRes.AmountRatio> amountRatios;
    private HashMap<String, ArrayList<StockProjectAndRiskRes.RuleStruct>> rulesByFund;

    private void bindViews(View rootView) {
        agreeCheck = (CCheckBox) rootView.findViewById(R.id.agree_prompt_check);
        agreeCheck.setCheck_box(R.drawable.transaction_agree_icon);
        agreeCheck.setCheck_box_checked(R.drawable.transaction_agree_icon_hover);
        // The agreement box starts ticked, so the book button goes straight to the confirm dialog
        // unless the user unticks it.
        agreeCheck.setChecked(true);

        limit1wButton = ((TextView) rootView.findViewById(R.id.limit_1w_btn));
        limit2wButton = ((TextView) rootView.findViewById(R.id.limit_2w_btn));
        limit3wButton = ((TextView) rootView.findViewById(R.id.limit_3w_btn));
        limit4wButton = ((TextView) rootView.findViewById(R.id.limit_4w_btn));
        limit5wButton = ((TextView) rootView.findViewById(R.id.limit_5w_btn));

        maxLossLimit01Button = ((TextView) rootView.findViewById(R.id.max_loss_limit01));
        maxLossLimit02Button = ((TextView) rootView.findViewById(R.id.max_loss_limit02));

        String text = Util.transformString(R.string.profit_explain_text);
        int strIndex = text.indexOf("\t\t");
        ((TextView) rootView.findViewById(R.id.profit_explain)).setText(Util.strChangeColor(text, strIndex, Util.transformColor(R.color.text_color_cccccc)));

        ((TextView) rootView.findViewById(R.id.stock_name)).setText(stockInfo.mStockName);

        rootView.findViewById(R.id.agree_prompt_text).setOnClickListener(clickListener);
        limit1wButton.setOnClickListener(clickListener);
        limit2wButton.setOnClickListener(clickListener);
        limit3wButton.setOnClickListener(clickListener);
        limit4wButton.setOnClickListener(clickListener);
        limit5wButton.setOnClickListener(clickListener);
        maxLossLimit01Button.setOnClickListener(clickListener);
        maxLossLimit02Button.setOnClickListener(clickListener);
        rootView.findViewById(R.id.book_in).setOnClickListener(clickListener);

        fundUseRatioTemplate = Util.transformString(R.string.fund_use_ratio_text);
        handlingChargeTemplate = Util.transformString(R.string.handling_charge_text);
        guaranteedTemplate = Util.transformString(R.string.amount_guaranteed_text);

        // Product options come from JSON saved in UserPrefs, not from a request here; for a null
        // string Gson's fromJson returns null.
        String data = UserPrefs.getInstance(getActivity()).getProductTypeData();
        StockProjectAndRiskRes.Body body = new Gson().fromJson(data, StockProjectAndRiskRes.Body.class);

        // Rules must be cached before the fund buttons are bound. Binding the selected fund calls
        // loadRulesForFund, which does nothing while rulesByFund is null.
        cacheRules(body.records);
        bindFundOptions(body.records);
    }

    /**
     * With the box unticked, a note is shown instead of the confirm dialog.
     */
    void onBookInClick(View v) {
        if (agreeCheck.isChecked()) {
            showConfirmDialog();
        } else {
            subscribeOption.showNoteDialog("提示", Util.transformString(R.string.agree_prompt_note));
        }
    }

    private void setButtonEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            // Enabled state and background change together, so the button looks disabled whenever
            // it cannot be pressed.
            view.setBackgroundResource(enabled ? R.drawable.red_big_btn_n : R.drawable.transaction_unbuy_button);
        }
    }

    /**
     * A repeat tap does nothing. Otherwise the old view gets the blank style and the tapped one is
     * highlighted. The fund's amount is then shown and the rule buttons are rebound, which resets
     * the rule choice to the fund's first rule.
     */
    void selectFund(TextView textView) {
        String stockFund = (String) textView.getTag();
        if (stockFund.equals(selectedFund)) {
            return;
        }

        selectedFund = stockFund;

        selectedFundView.setBackgroundResource(R.drawable.transaction_limit_blank);
        selectedFundView.setTextColor(Util.transformColor(R.color.text_color_cccccc));

        selectedFundView = textView;
        selectedFundView.setBackgroundResource(R.drawable.transaction_limit);
        selectedFundView.setTextColor(Util.transformColor(R.color.text_color_333333));

        showFundUseRatio(stockFund);
        loadRulesForFund(stockFund);
    }

    /**
     * A null project hides the slot. Only the selected fund sets selectedFund and loads its rules
     * and ratio; amountRatios is null until a max-amount reply arrives, so until then the ratio
     * line stays empty.
     */
    private void bindFundOption(TextView textView, ProjectStruct projectStruct, boolean selected) {
        if (projectStruct == null) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setText(projectStruct.stockFund + "万");
        // The tag holds the bare stockFund without the unit suffix, so selectFund and both maps
        // can match it.
        textView.setTag(projectStruct.stockFund);
        if (selected) {
            selectedFundView = textView;
            selectedFundView.setBackgroundResource(R.drawable.transaction_limit);
            selectedFundView.setTextColor(Util.transformColor(R.color.text_color_333333));
            selectedFund = projectStruct.stockFund;
            loadRulesForFund(selectedFund);
            showFundUseRatio(selectedFund);
        } else {
            textView.setBackgroundResource(R.drawable.transaction_limit_blank);
            textView.setTextColor(Util.transformColor(R.color.text_color_cccccc));
        }
    }

    private void bindRuleOption(TextView textView, RuleStruct ruleStruct, boolean selected) {
        if (ruleStruct == null) {
            textView.setVisibility(View.GONE);
            return;
        }

        textView.setText(ruleStruct.zsFund + "元");
        // The tag is the ruleType, which selectRule matches and submitCreate sends.
        textView.setTag(ruleStruct.ruleType);
        if (selected) {
            selectedRuleView = textView;
            selectedRuleView.setBackgroundResource(R.drawable.transaction_limit2);
            selectedRuleView.setTextColor(Util.transformColor(R.color.text_color_333333));
            showFeeAndGuarantee(ruleStruct);
            selectedRuleType = ruleStruct.ruleType;
        } else {
            textView.setBackgroundResource(R.drawable.transaction_limit_blank2);
            textView.setTextColor(Util.transformColor(R.color.text_color_cccccc));
        }
    }

    /**
     * Repeat taps on the current rule are ignored. The new rule's fee and guarantee are found by
     * ruleType in the selected fund's cached list; if nothing matches, the previous texts stay.
     */
    void selectRule(TextView textView) {
        String ruleType = (String) textView.getTag();
        if (selectedRuleType.equals(ruleType)) {
            return;
        }

        selectedRuleType = ruleType;
        selectedRuleView.setBackgroundResource(R.drawable.transaction_limit_blank2);
        selectedRuleView.setTextColor(Util.transformColor(R.color.text_color_cccccc));

        selectedRuleView = textView;
        selectedRuleView.setBackgroundResource(R.drawable.transaction_limit2);
        selectedRuleView.setTextColor(Util.transformColor(R.color.text_color_333333));

        ArrayList<RuleStruct> ruleStructs = rulesByFund.get(selectedFund);
        for (int i = 0; i < ruleStructs.size(); i++) {
            RuleStruct ruleStruct = ruleStructs.get(i);
            if (ruleStruct.ruleType.equals(ruleType)) {
                showFeeAndGuarantee(ruleStruct);
                break;
            }
        }
    }

    /**
     * Nothing changes until amountRatios has an entry for this fund. The [number] and [use_ratio]
     * placeholders take the amount and the percent, and both are then coloured secondary red.
     */
    private void showFundUseRatio(String stockFund) {
        if (amountRatios != null) {
            StockMaxAmountRes.AmountRatio amountRatio = amountRatios.get(stockFund);
            if (amountRatio != null) {
                TextView textView = (TextView) rootView.findViewById(R.id.fund_use_ratio);
                String text = fundUseRatioTemplate.replace("[number]", amountRatio.amount).replace("[use_ratio]", amountRatio.percent);

                int amountIndex = text.indexOf(amountRatio.amount);

                int percentIndex = text.lastIndexOf(amountRatio.percent);//防止[number]和[use_ratio]值相同，出现小错误
                textView.setText(Util.strChangeColor(Util.strChangeColor(text, percentIndex, Util.transformColor(R.color.secondary_red)),
                        amountIndex, amountIndex + amountRatio.amount.length(), Util.transformColor(R.color.secondary_red)));

                bookAmount = amountRatio.amount;
                // The button is enabled only for a non-zero amount with no create request in
                // flight; createPending keeps a timer refresh from re-enabling it mid-request.
                if (Util.isEmpty(bookAmount) || "0".equals(bookAmount)) {
                    setButtonEnabled(rootView.findViewById(R.id.book_in), false);
                } else if (!createPending) {
                    setButtonEnabled(rootView.findViewById(R.id.book_in), true);
                }
            }
        }
    }

    /**
     * Each line fills [number] with the rule's value, applies grey at the first double tab and red
     * over the value, found with indexOf in the filled text.
     */
    private void showFeeAndGuarantee(RuleStruct ruleStruct) {

        String handlingCharge = ruleStruct.fee;
        String handlingChargeText = handlingChargeTemplate.replace("[number]", handlingCharge);

        int strIndex1 = handlingChargeText.indexOf("\t\t");
        int strIndex2 = handlingChargeText.indexOf(handlingCharge);
        ((TextView) rootView.findViewById(R.id.handling_charge)).setText(Util.strChangeColor(
                Util.strChangeColor(handlingChargeText, strIndex1, Util.transformColor(R.color.text_color_cccccc)),
                strIndex2, strIndex2 + handlingCharge.length(), Util.transformColor(R.color.secondary_red)));

        String amountGuaranteed = ruleStruct.zsFund;
        String amountGuaranteedText = guaranteedTemplate.replace("[number]", amountGuaranteed);

        strIndex1 = amountGuaranteedText.indexOf("\t\t");
        strIndex2 = amountGuaranteedText.indexOf(amountGuaranteed);
        ((TextView) rootView.findViewById(R.id.amount_guaranteed)).setText(Util.strChangeColor(
                Util.strChangeColor(amountGuaranteedText, strIndex1, Util.transformColor(R.color.text_color_cccccc)),
                strIndex2, strIndex2 + amountGuaranteed.length(), Util.transformColor(R.color.secondary_red)));
    }

    private void submitCreate() {
        Log.v("jdoe", "mStockCode = " + stockInfo.mStockCode + " mRuleType = " + selectedRuleType + " mStockFund = " + selectedFund + " mStockAmount = " + bookAmount);
        // Code, rule type, fund and amount are sent only when an amount is known.
        if (!Util.isEmpty(bookAmount)) {
            StockCreateRes.stockCreate(stockInfo.mStockCode, selectedRuleType, selectedFund, bookAmount,
                    subscribeOption, SubscribeOptionFragment.class.getName());
        }
    }

    /**
     * The first rule is always preselected and the second is shown unselected, so each fund's list
     * needs at least two entries.
     */
    private void loadRulesForFund(String stockFund) {
        if (rulesByFund != null) {
            ArrayList<RuleStruct> ruleList = rulesByFund.get(stockFund);
            bindRuleOption(maxLossLimit01Button, ruleList.get(0), true);
            bindRuleOption(maxLossLimit02Button, ruleList.get(1), false);
        }
    }

    /**
     * Slots are filled by count: 1 uses slot 1; 2 uses slots 1 and 3; 3 uses 1, 3 and 5; 4 uses 1
     * to 4; 5 uses all. The first project is always the selected one, and any other count (0 or
     * more than 5) binds nothing.
     */
    private void bindFundOptions(ArrayList<ProjectStruct> projectList) {
        int size = projectList.size();
        if (size == 1) {
            bindFundOption(limit1wButton, projectList.get(0), true);
            bindFundOption(limit2wButton, null, false);
            bindFundOption(limit3wButton, null, false);
            bindFundOption(limit4wButton, null, false);
            bindFundOption(limit5wButton, null, false);
        } else if (size == 2) {
            bindFundOption(limit1wButton, projectList.get(0), true);
            bindFundOption(limit2wButton, null, false);
            bindFundOption(limit3wButton, projectList.get(1), false);
            bindFundOption(limit4wButton, null, false);
            bindFundOption(limit5wButton, null, false);
        } else if (size == 3) {
            bindFundOption(limit1wButton, projectList.get(0), true);
            bindFundOption(limit2wButton, null, false);
            bindFundOption(limit3wButton, projectList.get(1), false);
            bindFundOption(limit4wButton, null, false);
            bindFundOption(limit5wButton, projectList.get(2), false);
        } else if (size == 4) {
            bindFundOption(limit1wButton, projectList.get(0), true);
            bindFundOption(limit2wButton, projectList.get(1), false);
            bindFundOption(limit3wButton, projectList.get(2), false);
            bindFundOption(limit4wButton, projectList.get(3), false);
            bindFundOption(limit5wButton, null, false);
        } else if (size == 5) {
            bindFundOption(limit1wButton, projectList.get(0), true);
            bindFundOption(limit2wButton, projectList.get(1), false);
            bindFundOption(limit3wButton, projectList.get(2), false);
            bindFundOption(limit4wButton, projectList.get(3), false);
            bindFundOption(limit5wButton, projectList.get(4), false);
        }

    }

    /**
     * Maps each fund size to its rule list, and a later project with the same stockFund replaces
     * the earlier one. Also fed the records from a 20102 create reply.
     */
    private void cacheRules(ArrayList<ProjectStruct> projectList) {
        if (rulesByFund == null) {
            rulesByFund = new HashMap<String, ArrayList<RuleStruct>>();
        }
        for (int index = 0; index < projectList.size(); index++) {
            ProjectStruct projectStruct = projectList.get(index);
            rulesByFund.put(projectStruct.stockFund, projectStruct.rules);
        }
    }

    /**
     * Indexes the max-amount records by stockFund so showFundUseRatio can look up the selected
     * fund.
     */
    private void cacheAmountRatios(ArrayList<StockMaxAmountRes.AmountRatio> amountRatioList) {
        if (amountRatios == null) {
            amountRatios = new HashMap<String, StockMaxAmountRes.AmountRatio>();
        }
        for (int i = 0; i < amountRatioList.size(); i++) {
            StockMaxAmountRes.AmountRatio amountRatio = amountRatioList.get(i);
            amountRatios.put(amountRatio.stockFund, amountRatio);
        }
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.subscribe_option_fragment, container, false);

        Bundle data = getArguments();
        // The arguments must hold a BuyPage.StockInfo under "stockinfo"; bindViews shows its name
        // and later requests use its code.
        stockInfo = (BuyPage.StockInfo) data.getSerializable("stockinfo");

        // The timers are only built here: onResume starts them and onPause stops them. Each
        // listener's type decides whether a tick asks for a quote or for the maximum amount.
        priceTimer = new HqTime(new QuoteTimerListener(QuoteTimerListener.TIMER_TYPE_STOCK), 3000);
        amountTimer = new HqTime(new QuoteTimerListener(QuoteTimerListener.TIMER_TYPE_MAX_AMOUNT), 60000);

        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog that is still open when the fragment is destroyed.
        if (createDialog != null) {
            createDialog.dismiss();
        }
        createDialog = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the showLoading in onResume so the shared wait-dialog count does not stay
        // raised.
        hideLoading();
        setTimerRunning(priceTimer, false);
        setTimerRunning(amountTimer, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeOption.setTitleText(R.string.stock_buy_market_price);
        subscribeOption.setTitleVisibility(SuperActivityNoAnimation.TITLE_RIGHT, 0);
        setTimerRunning(priceTimer, true);
        // Counts one pending load for the max-amount request; its reply or the next onPause calls
        // hideLoading.
        showLoading();
        setTimerRunning(amountTimer, true);
    }

    private void requestStockQuote(String stockCode, String title) {
        if (!Util.isEmpty(stockCode)) {
            StockHQRes.stockHQ(stockCode, title, subscribeOption, SubscribeOptionFragment.class.getName());
        }
    }

    private void requestMaxAmount() {
        StockMaxAmountRes.stockMaxAmount(stockInfo.mStockCode, subscribeOption, SubscribeOptionFragment.class.getName());
    }

    /**
     * Starts or stops a timer only when its state differs, so repeated onResume or onPause calls
     * never start it twice. A null timer is ignored.
     */
    private void setTimerRunning(HqTime timer, boolean running) {
        if (timer != null) {
            if (running) {
                if (!timer.isRun()) {
                    timer.run();
                }
            } else {
                if (timer.isRun()) {
                    timer.stopTime();
                }
            }
        }
    }

    private void showConfirmDialog() {
        MyDialog dialog = new MyDialog(subscribeOption);
        dialog.setTitleText(Util.transformString(R.string.stock_buy_market_price));
        // Worked example: name "ABCD" and amount "100" give "ABCD 100 股", and the padded amount "
        // 100 " spans indexes 4 to 9, which are coloured red.
        String paddedAmount = " " + bookAmount + " ";
        String text = stockInfo.mStockName + paddedAmount + "股";
        dialog.setMsgText(Util.strChangeColor(text, stockInfo.mStockName.length(), paddedAmount.length() + stockInfo.mStockName.length(), Util.transformColor(R.color.secondary_red)));
        dialog.setBtnClickListener(new MyDialog.onBtnClickListener() {
            @Override
            public void onBtnOkClick(View v) {
                // Disabling the button and setting createPending before sending block a second
                // submission until the create reply clears both.
                rootView.findViewById(R.id.book_in).setEnabled(false);
                createPending = true;
                subscribeOption.showWaitDialog("");
                submitCreate();
            }

            @Override
            public void onBtnCancelClick(View v) {
            }
        });
        dialog.show();
    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes) {
        if (RequestInfo.S_TPO_HQ.getOperationType().equals(operationType)) {
            StockHQRes hqRes = (StockHQRes) baseRes;
            subscribeOption.hideWaitDialog();
            if (hqRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                showPrice(hqRes.body);
            }
        } else if (RequestInfo.S_TPO_MAX_BUY_AMOUNT.getOperationType().equals(operationType)) {
            // Every max-amount reply, success or not, ends one pending load. On failure one retry
            // is sent; retryCount is never reset in this class, so at most one retry happens over
            // the fragment's life.
            hideLoading();
            StockMaxAmountRes maxAmountRes = (StockMaxAmountRes) baseRes;
            if (maxAmountRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                cacheAmountRatios(maxAmountRes.body.records);
                showFundUseRatio(selectedFund);
            } else {
                if (retryCount < 1) {
                    retryCount++;
                    requestMaxAmount();
                }
            }
        }
    }

    @Override
    public void netFinishOk(String resultType, String json) {
        Gson gson = new Gson();
        // The JSON is parsed as a create reply before the operation type is checked.
        StockCreateRes stockCreateRes = gson.fromJson(json, StockCreateRes.class);
        if (RequestInfo.S_TIO_CREATE.getOperationType().equals(resultType)) {
            subscribeOption.hideWaitDialog();
            // Every create reply ends the pending state and re-enables the button before the code
            // is checked; showFundUseRatio can disable it again on its next run.
            createPending = false;
            rootView.findViewById(R.id.book_in).setEnabled(true);
            if (stockCreateRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // The dialog gets uiHandler, so its timeout and end messages close it and return
                // to navigation. The price timer stays stopped until the next onResume.
                createDialog = new StockCreateProgressDialog(subscribeOption, stockCreateRes.body.orderNo, uiHandler);
                setTimerRunning(priceTimer, false);
                createDialog.show();
            } else if (stockCreateRes.head.code == 5000) {
                // Code 5000 reparses the same JSON as a project-and-risk reply to pass its riskId
                // on to RuleConfirmFragment.
                StockProjectAndRiskRes stockProjectAndRiskRes = gson.fromJson(json, StockProjectAndRiskRes.class);
                RuleConfirmFragment ruleConfirmFragment = new RuleConfirmFragment(subscribeOption);
                Bundle data = new Bundle();
                data.putString("riskId", stockProjectAndRiskRes.body.riskId);
                ruleConfirmFragment.setArguments(data);
                subscribeOption.replaceFragment(ruleConfirmFragment, true);
            } else if (stockCreateRes.head.code == 20102) {
                StockProjectAndRiskRes stockProjectAndRiskRes = gson.fromJson(json, StockProjectAndRiskRes.class);
                subscribeOption.showNoteDialog("提示", "方案选择错误");
                // Only the rule cache is refreshed; the rule buttons keep their current bindings
                // until a fund is selected again.
                cacheRules(stockProjectAndRiskRes.body.records);
            } else {
                subscribeOption.showNoteDialog("提示", stockCreateRes.head.msg);
            }
        }
    }

    private void hideLoading() {
        // The counter lets overlapping loads share one wait dialog, which hides only when the
        // count falls to zero. Worked example: onResume takes it to 1 and shows the dialog, the
        // max-amount reply takes it to 0 and hides it, and onPause takes it to -1, which
        // compareAndSet resets to 0.
        if (pendingRequests.decrementAndGet() == 0) {
            subscribeOption.hideWaitDialog();
        }
        pendingRequests.compareAndSet(-1, 0);
    }

    void onRiskClick(View view){
        // Opens rule confirmation with an empty bundle, so this path passes no riskId.
        RuleConfirmFragment ruleConfirmFragment = new RuleConfirmFragment(subscribeOption);
        ruleConfirmFragment.setArguments(new Bundle());
        subscribeOption.replaceFragment(ruleConfirmFragment, true);
    }

    private void showLoading() {
        if (pendingRequests.incrementAndGet() == 1) {
            subscribeOption.showWaitDialog(null);
        }
    }

    private void showPrice(StockHQRes.Body stockQuote) {
        TextView priceText = (TextView) rootView.findViewById(R.id.new_price);
        priceText.setText(stockQuote.newPrice);
        // The colour changes only when changeRate is neither "--" nor numerically zero: "0.00"
        // keeps the current colour, while "-1.5" gets the colour Util picks for its sign.
        if (!("--".equals(stockQuote.changeRate) || Double.parseDouble(stockQuote.changeRate) == 0)) {
            priceText.setTextColor(Util.getColorByPlusMinus(stockQuote.changeRate));
        }
    }

    /**
     * retryCount limits max-amount retries, createPending marks a create request in flight, and
     * pendingRequests counts loads sharing the wait dialog.
     */
    private int retryCount = 0;
    private boolean createPending = false;
    private AtomicInteger pendingRequests = new AtomicInteger(0);
    /**
     * One listener for every button, dispatching on view id; the five fund slots share one branch
     * and the two rule slots another.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.book_in:
                    onBookInClick(v);
                    break;
                case R.id.agree_prompt_text:
                    onRiskClick(v);
                    break;
                case R.id.limit_1w_btn:
                case R.id.limit_2w_btn:
                case R.id.limit_3w_btn:
                case R.id.limit_4w_btn:
                case R.id.limit_5w_btn:
                    selectFund((TextView) v);
                    break;
                case R.id.max_loss_limit01:
                case R.id.max_loss_limit02:
                    selectRule((TextView) v);
                    break;
            }
        }
    };

    /**
     * Timer callback whose type, fixed at construction, picks the request each tick sends.
     */
    class QuoteTimerListener implements HqTime.OnListener {

        private int timerType;
        public static final int TIMER_TYPE_STOCK = 1;
        public static final int TIMER_TYPE_MAX_AMOUNT = 2;

        public QuoteTimerListener(int timerType) {
            super();
            this.timerType = timerType;
        }

        @Override
        public void onAlarmClock() {
            switch (timerType) {
                case TIMER_TYPE_STOCK:
                    requestStockQuote(stockInfo.mStockCode, stockInfo.mStockName);
                    break;
                case TIMER_TYPE_MAX_AMOUNT:
                    requestMaxAmount();
                    break;
            }
        }
    }
}
