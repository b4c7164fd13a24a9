/*
 * Phone-number step: it reads flowId and an optional preset number from the arguments, and enables
 * Next only once the grouped input reaches 13 characters. On click it checks the number, shows a
 * wait dialog and sends the digits through ValidateMobile. The reply arrives in netFinishOk, which
 * hides the dialog and either replaces this fragment with IdentifyCodeFragment or shows the
 * server's message. onViewCreated must assign activity before initViews runs, because initViews,
 * the click path and the network reply all use it.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.mode.ValidateMobile;

/**
 * 手机号验证页面：忘记支付密码（4、5）和微博登录后绑定手机号（2、3、7）的第一步。
 * 校验通过后服务器发送短信验证码，进入验证码页面，flowId原样传下去。
 */
public class ForgetPwdFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Assigned in onViewCreated; null before that.
     */
    private FragmentActivityBase activity;
    private CTitle titleBar;
    private CEditText phoneEdit;
    private Button nextButton;
    private String flowId;

    private void initViews(View view) {
        // Dismisses any wait dialog the activity may still be showing when this page's views are
        // built.
        activity.hideWaitDialog();
        Bundle args = getArguments();
        // Arguments must be set before the view is created; flowId is passed on unchanged, both to
        // the request and to the next fragment.
        flowId = args.getString("flowId");
        // 带过来的手机号可能是11位数字，也可能已按3-4-4分好组
        String presetPhone = args.getString("forgetPwd");
        LogUtil.logVerbose("Test", "ForgetPwdFragment flowId:" + flowId);
        titleBar = (CTitle) view.findViewById(R.id.title_forget_pwd);
        titleBar.setTitleClick(new CTitle.TitleClick() {

            @Override
            public void rightClick(View v) {

            }

            @Override
            public void leftClick(View v) {
                UiUtil.hideKeyboard(v);
                // Back removes this fragment from the activity by its class name.
                activity.remove(ForgetPwdFragment.this.getClass().getName());
            }
        });

        nextButton = (Button) view.findViewById(R.id.btn_forget_next);
        // Stays off until the watcher below sees a full grouped number.
        nextButton.setEnabled(false);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setOnClickListener(this);

        phoneEdit = (CEditText) view.findViewById(R.id.edit_forget_phone);
        phoneEdit.editText.addTextChangedListener(new CardNumberWatcher(phoneEdit.editText));
        phoneEdit.addWatcher(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 分组后的完整手机号为13位
                nextButton.setEnabled(phoneEdit.getText().length() > 12);
            }
        });
        if (presetPhone != null) {
            // Spaces are stripped, then the number is regrouped 3-4-rest: "13812345678" and "138
            // 1234 5678" both become "138 1234 5678". Fewer than 8 digits leave the text
            // ungrouped. With 12 digits, the result has 14 characters, which enables Next but is
            // rejected in submitPhone.
            phoneEdit.setText(presetPhone.replaceAll(" ", "").replaceFirst("(\\d{3})(\\d{4})(\\d+)", "$1 $2 $3"));
        }
    }

    private void submitPhone() {
        // Only a 13-character text starting with "1" goes to the server; anything else gets a
        // toast and no request.
        if (phoneEdit.getText().length() != 13 || !phoneEdit.getText().startsWith("1")) {
            Toast.makeText(getActivity(), "你输入的是一个无效手机号", Toast.LENGTH_LONG).show();
            return;
        }
        activity.showWaitDialog("");
        // The spaces are removed before sending, so "138 1234 5678" goes out as "13812345678".
        ValidateMobile.validateMobile(flowId, phoneEdit.getText().replaceAll(" ", ""),
                (FragmentActivityBase) getActivity(), ForgetPwdFragment.class.getName());
    }

    @Override
    public void netFinishOk(String operationType, BaseRes response) {
        // Replies to other operations are ignored here.
        if (RequestInfo.VALIDATE_MOBILE.getOperationType().equals(operationType)) {
            activity.hideWaitDialog();
            if (response.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                ValidateMobile res = (ValidateMobile) response;
                // errorCode "1"：手机号可用于本流程，验证码已发出
                if ("1".equals(res.body.checkResult.errorCode)) {
                    Bundle args = new Bundle();
                    args.putString("flowId", flowId);
                    // The next page gets the number in its grouped, spaced form, unlike the
                    // request above.
                    args.putString("mobile", phoneEdit.getText());
                    IdentifyCodeFragment identifyCode = new IdentifyCodeFragment();
                    identifyCode.setArguments(args);
                    activity.forwardReplace(identifyCode);
                } else {
                    // The head code reports success but the check failed, so the body's own
                    // message is shown.
                    activity.showNoteDialog(null, res.body.checkResult.errorMsg);
                }
            } else {
                // The request failed at head level, so the head message is shown.
                activity.showNoteDialog(null, response.head.msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the Next button is handled; other ids fall through.
        switch (v.getId()) {
            case R.id.btn_forget_next:
                UiUtil.hideKeyboard(v);
                submitPhone();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_pwd_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (FragmentActivityBase) getActivity();
        initViews(view);
    }

    @Override
    public void resetFocus() {
        // Puts focus back on the inner phone field before the base class runs its own handling.
        phoneEdit.getEditText().requestFocus();
        super.resetFocus();
    }
}
