/*
 * Runs the SMS verification-code step of a login flow. It reads a flow id and a mobile number from
 * the fragment arguments, starts a countdown on the resend button, and submits the typed code to
 * the server. Server replies come back through netFinishOk, keyed by operation type. A correct
 * code removes this fragment and forwards to the password-check, identity-card or set-pay-password
 * fragment, chosen by the flow id and the card-bound flag, handing flowArgs on. onViewCreated must
 * create flowArgs and run initViews before startCountdown, because the countdown disables the
 * resend button found there.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.mode.ResendSmsCode;
import com.valnolor.cpb.user.login.mode.ValidateSmsCode;

/**
 * 验证码登录页面
 */
public class IdentifyCodeFragment extends FragmentBase implements
        CountdownTimer.TickListener, View.OnClickListener, CEditText.OnClick {
    /**
     * Set in onViewCreated. Used for wait dialogs, for removing this fragment and for forwarding
     * to the next step.
     */
    FragmentActivityBase activity;
    private Button nextButton;
    private CEditText codeEdit;
    private Button resendButton;
    /**
     * Replaced each time a countdown starts; onDestroyView stops whichever timer is held here at
     * that moment.
     */
    private CountdownTimer countdownTimer;
    private TextView phoneText;
    /**
     * Read from the arguments. "8" changes how the phone number is shown; "7" sends a correct code
     * on to the password check.
     */
    private String flowId;
    private String mobile;
    // 传给后续页面的参数
    private Bundle flowArgs;
    private TextView missingText;
    /**
     * Shared by the back-confirmation dialog and the help dialog, so OkClick dismisses the one
     * created most recently.
     */
    private CDialog dialog;
    private CTitle titleBar;

    /**
     * 初始化界面控件
     */
    private void initViews(View view) {
        // The caller must set arguments carrying flowId and mobile; without an arguments bundle
        // the next line dereferences null.
        Bundle args = getArguments();
        flowId = args.getString("flowId");
        mobile = args.getString("mobile");
        // The only value ever put into flowArgs, so the next fragment receives just the flow id.
        flowArgs.putString("flowId", flowId);
        LogUtil.logVerbose("Test", "IdentifyCodeFragment flowId:" + flowId);
        titleBar = (CTitle) view.findViewById(R.id.title_identify);
        titleBar.setTitleClick(new CTitle.TitleClick() {
            @Override
            public void rightClick(View v) {

            }

            @Override
            public void leftClick(View v) {
                UiUtil.hideKeyboard(v);
                dialog = new CDialog(getActivity(), R.style.dialog);
                dialog.setMsg("验证码短信可能略有延迟，确定取消并重新开始？");
                dialog.setBtnCancelTxt("等待");
                dialog.setBtnOkTxt("重新开始");
                dialog.setClickDialogListener(new CDialog.ClickDialog() {
                    @Override
                    public void OkClick() {
                        LogUtil.logVerbose(
                                "Test",
                                "IdentifyCodeFragment.this.getClass().getName()"
                                        + IdentifyCodeFragment.this.getClass().getName());
                        // Removal is keyed by this fragment's class name, the same name passed
                        // with every request sent from this file.
                        activity.remove(
                                IdentifyCodeFragment.this.getClass().getName());
                        dialog.dismiss();
                    }

                    @Override
                    public void CancelClick() {
                    }
                });
                dialog.show();
            }

        });

        nextButton = (Button) view.findViewById(R.id.btn_identify_next);
        nextButton.setEnabled(false);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setOnClickListener(this);
        codeEdit = (CEditText) view.findViewById(R.id.edit_identify_code);
        codeEdit.setOnClick(this);
        // The resend button belongs to the code field itself; the countdown callbacks update its
        // label and enabled state.
        resendButton = codeEdit.getButton();
        codeEdit.addWatcher(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                int length = codeEdit.getText().length();
                // Reaching exactly six characters submits at once, without pressing Next, and
                // deleting and retyping a digit submits again. Any other length keeps Next
                // disabled.
                if (length == 6) {
                    nextButton.setEnabled(true);
                    nextButton.setTextColor(Color.WHITE);
                    submitCode();
                } else {
                    nextButton.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
        TextView promptView = (TextView) view
                .findViewById(R.id.text_identify_phone_prompt);
        phoneText = (TextView) view.findViewById(R.id.text_identify_phone);
        // For flow "8" the number is appended to the prompt in a highlighted colour, as "+86 "
        // plus the mobile, and the separate phone line is hidden; other flows put it on that phone
        // line instead.
        if ("8".equals(flowId)) {
            promptView.setText("本次登录需要短信验证，验证码已发生至你账户绑定的手机：" + " ");
            promptView.append(Html.fromHtml("<font color=\"#ffb824\">" + "+86 "
                    + mobile + "</font>"));
            promptView.setGravity(Gravity.CENTER_VERTICAL);
            promptView.setPadding(0, 0, 0, 10);
            phoneText.setVisibility(View.GONE);
        } else {
            phoneText.setText("+86 " + mobile);
        }
        missingText = (TextView) view.findViewById(R.id.missing_identify);
        missingText.setOnClickListener(this);

    }

    /**
     * Marks the phone number in the help dialog. It draws in the accent colour without an
     * underline, and a tap starts an ACTION_CALL intent for the fixed number.
     */
    class NoteClickSpan extends ClickableSpan {
        String text;

        public NoteClickSpan(String text) {
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff00a0e8);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            LogUtil.logVerbose("Test", "DownNoteClickSpan");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4005550100"));
            startActivity(intent);
        }
    }

    /**
     * 收不到验证码时点击事件处理方法，显示dialog，提示联系客服
     */
    private void showMissingCodeDialog() {
        // The span bounds come from miss_help, so this text and miss_help must stay identical. The
        // span runs from length minus 12 to length, which covers the three groups of digits and
        // their two spaces (3 + 1 + 3 + 1 + 4 = 12).
        SpannableString sp = new SpannableString(
                "3、想获取更多帮助信息，请联系示例应用客服 400 555 0100");
        String miss_help = "3、想获取更多帮助信息，请联系示例应用客服 400 555 0100";
        // 末尾12个字符是客服电话，点击可拨号
        sp.setSpan(new NoteClickSpan(miss_help), miss_help.length() - 12,
                miss_help.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Builds the help dialog from a title, a message resource and the clickable span appended
        // after it, with a single acknowledge button.
        dialog = new CDialog(getActivity(), R.style.dialog);
        dialog.setVisible(true);
        dialog.setTitle("收不到验证码");
        dialog.setMsg(getString(R.string.miss_identify_code_msg));
        dialog.append(sp);
        dialog.setBtnOkTxt("我知道了");
        dialog.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                dialog.dismiss();

            }

            @Override
            public void CancelClick() {
            }
        });
        dialog.show();
    }

    /**
     * Called once from onViewCreated. It makes a fresh timer counting 60 with this fragment as
     * listener, and keeps resend disabled until onFinish turns it back on.
     */
    private void startCountdown() {
        countdownTimer = new CountdownTimer(60);
        countdownTimer.setListener(this);
        countdownTimer.startWithDelay(1000, 1000);
        resendButton.setEnabled(false);
    }

    @Override
    public void onFinish() {
        resendButton.setEnabled(true);
        resendButton.setText(getString(R.string.again_gain_sms));
        codeEdit.setButtonColor(0xff00a0e8);
    }

    @Override
    public void onTick(int total, int remaining) {
        resendButton.setText(remaining + getString(R.string.secend));
        resendButton.setEnabled(false);
    }

    /**
     * 向服务器提交用户输入的验证码
     */
    protected void submitCode() {
        LogUtil.logVerbose("Test", "ValidateSmsCode goNext()");
        activity.showWaitDialog("");
        ValidateSmsCode.validate(flowId, codeEdit.getText().trim(),
                (FragmentActivityBase) getActivity(),
                IdentifyCodeFragment.class.getName());
    }

    @Override
    public void netFinishOk(String operationType, BaseRes response) {

        if (RequestInfo.VALIDATE_SMS_CODE.getOperationType().equals(
                operationType)) {
            activity.hideWaitDialog();
            ValidateSmsCode res = (ValidateSmsCode) response;
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {

                // A successful reply whose correct flag is not "1" does nothing beyond closing the
                // wait dialog, so the user stays on this screen.
                if ("1".equals(res.body.correct)) {
                    // The code screen is removed before the next fragment is shown in every
                    // branch.
                    activity.remove(getClass().getName());
                    // Flow "7" adds the password check with forwardAdd. Other flows use
                    // forwardReplace, going to identity-card input when identityCardBinded is "1"
                    // and to setting a pay password otherwise.
                    if ("7".equals(flowId)) {
                        IdentifyPwdFragment identifyPwd = new IdentifyPwdFragment();
                        identifyPwd.setArguments(flowArgs);
                        activity.forwardAdd(identifyPwd);// 跳转到选择校验密码

                    } else {
                        if ("1".equals(res.body.identityCardBinded)) {
                            InputIdFragment inputIdentifyFragment = new InputIdFragment();
                            inputIdentifyFragment.setArguments(flowArgs);
                            activity.forwardReplace(inputIdentifyFragment);
                        } else {
                            SetPayPwdFragment setPayPwd = new SetPayPwdFragment();
                            setPayPwd.setArguments(flowArgs);
                            activity.forwardReplace(setPayPwd);
                        }
                    }
                }
            } else {
                activity.showNoteDialog(null, res.head.msg);
            }

        } else if (RequestInfo.RESEND_SMS_CODE.getOperationType().equals(
                operationType)) {
            // For a resend, the wait dialog is closed and an error message is shown on failure.
            activity.hideWaitDialog();
            ResendSmsCode res = (ResendSmsCode) response;
            if (res.head.code != NetworkResultInfo.SUCCESS.getValue()) {
                activity.showNoteDialog(null, res.head.msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identify_next:
                submitCode();
                break;

            case R.id.missing_identify:
                showMissingCodeDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identify_code_activity,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (FragmentActivityBase) getActivity();
        flowArgs = new Bundle();
        initViews(view);
        startCountdown();
    }

    @Override
    public void rightImageBtnOnClick() {

    }

    @Override
    public void resetFocus() {
        codeEdit.getEditText().requestFocus();
        super.resetFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        countdownTimer.stop();
        super.onDestroyView();
    }

    @Override
    public void rightBtnOnClick() {
        countdownTimer = new CountdownTimer(60);
        countdownTimer.setListener(this);
        countdownTimer.start(1000);
        activity.showWaitDialog("");
        ResendSmsCode.resendSmsCode((FragmentActivityBase) getActivity(),
                IdentifyCodeFragment.class.getName());

    }

    @Override
    public void setOnClickEditText() {

    }
}
