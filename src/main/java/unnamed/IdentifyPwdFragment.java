/*
 * Runs the pay-password check of a login flow. Sending is a chain of requests, each reply routed
 * through netFinishOk by operation type: first a salt request, then ValidatePayPwd with the salt
 * and the typed text, then on success a nickname request, whose reply finishes the activity with
 * the stored bindUid. A successful check also stores the head image URL, the phone cache entry,
 * the user detail and the current user before the nickname is fetched. A wrong-password reply
 * offers a retry or a jump to the forget-password flow, and bindUid and mobile carry values from
 * one callback to the next.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.comm.sqlite.UserBaseInfo;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.CEditText;
import com.valnolor.cpb.comm.CToast;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.mode.GetSalt;
import com.valnolor.cpb.user.login.mode.NickNameRes;
import com.valnolor.cpb.user.login.mode.ValidatePayPwd;
import com.valnolor.cpb.user.mode.GetUserInfo;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.util.Timer;
import java.util.TimerTask;

public class IdentifyPwdFragment extends FragmentBase implements View.OnClickListener {
    private CEditText pwdEdit;
    private Button loginButton;
    private FragmentActivityBase activity;
    /**
     * Set from a successful validation reply; used when the nickname reply arrives, to finish the
     * activity.
     */
    private String bindUid;
    private TextView forgetText;
    /**
     * Taken from a wrong-password reply, with null turned into an empty string, and passed to the
     * forget-password screen under "forgetPwd".
     */
    private String mobile;
    /**
     * Sent with the password in ValidatePayPwd.validate; comes from the arguments built by the
     * code step.
     */
    private String flowId;
    private InputMethodManager inputMethodManager;
    private CTitle titleBar;

    private void initViews(View view) {
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The arguments must hold a flow id; a missing arguments bundle makes this line
        // dereference null.
        flowId = this.getArguments().getString("flowId");
        LogUtil.logVerbose("Test", "IdentifyPwdFragment flowId:" + flowId);
        titleBar = (CTitle) view.findViewById(R.id.title_identfiy_pwd);
        titleBar.setTitleClick(new CTitle.TitleClick() {

            @Override
            public void rightClick(View v) {

            }

            @Override
            public void leftClick(View v) {
                // Back hides the keyboard and removes this fragment straight away, with no
                // confirmation.
                UiUtil.hideKeyboard(v);
                activity.remove(IdentifyPwdFragment.this.getClass().getName());
            }
        });
        pwdEdit = (CEditText) view.findViewById(R.id.identfiy_pwd_edit);
        // Enables login at more than five characters. For example, five characters keep it
        // disabled and six enable it; the text colour stays white either way.
        pwdEdit.setOnEditListener(new CEditText.OnEditListener() {
            @Override
            public void onEdit(boolean hasFocus) {
                if (pwdEdit.getText().length() > 5) {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(Color.WHITE);
                } else {
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(Color.WHITE);
                }
            }
        });
        pwdEdit.setIme(EditorInfo.IME_ACTION_DONE, getString(R.string.complete));
        pwdEdit.setActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean ret = false;
                // The done key rejects an empty field with a message and, like the login button,
                // starts the salt request only at six or more characters.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The done action is always consumed. With one to five characters nothing is
                    // sent and no message is shown.
                    ret = true;
                    if (pwdEdit.getEditText().length() == 0) {
                        CToast.makeText(getActivity(), "支付密码不能为空",
                                Toast.LENGTH_LONG).show();
                        return true;
                    } else if (pwdEdit.getText().length() > 5) {
                        activity.showWaitDialog("");
                        GetSalt.getSalt(
                                (FragmentActivityBase) getActivity(),
                                IdentifyPwdFragment.class.getName());

                    }

                }
                return ret;
            }
        });
        loginButton = (Button) view.findViewById(R.id.identfiy_pwd_btn_login);
        loginButton.setEnabled(false);
        loginButton.setTextColor(Color.WHITE);
        loginButton.setOnClickListener(this);

        forgetText = (TextView) view.findViewById(R.id.identfiy_pwd_forget);
        forgetText.setOnClickListener(this);

    }

    @Override
    public void resetFocus() {
        pwdEdit.getEditText().requestFocus();
        pwdEdit.getEditText().setFocusable(true);
        pwdEdit.getEditText().setFocusableInTouchMode(true);
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                inputMethodManager.showSoftInput(pwdEdit.getEditText(), 0);
            }
        }, 1000);
        super.resetFocus();
    }

    @Override
    public void netFinishOk(String operationType, BaseRes response) {

        if (RequestInfo.VALIDATE_PAY_PWD.getOperationType().equals(operationType)) {
            if (response.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                ValidatePayPwd mValidatePayPwd = (ValidatePayPwd) response;
                // Success is errorCode "1". The user data is saved first, then the wait dialog is
                // shown again for the nickname request, whose reply closes it.
                if ("1".equals(mValidatePayPwd.body.checkResult.errorCode)) {//校验密码成功
                    bindUid = mValidatePayPwd.body.bindUid;
                    UserPrefs prefs = UserPrefs.getInstance(this.getActivity());
                    prefs.setHeadUrl(mValidatePayPwd.body.headImgURL);
                    prefs.commit();
                    PhoneNumCache cache = PhoneNumCache.instance(getActivity());
                    // Caches the mobile with the head image URL and the server time from the reply
                    // header.
                    cache.savePhoneNum(mValidatePayPwd.body.mobile, mValidatePayPwd.body.headImgURL, mValidatePayPwd.head.serverTime);

                    GetUserInfo.Body body = new GetUserInfo.Body(mValidatePayPwd.body.realName, mValidatePayPwd.body.mobile,
                            mValidatePayPwd.body.headImgURL, PasswordEncrypt.encrypt(mValidatePayPwd.body.memberId));
                    UserDetailInfo userDetailInfo = UserDetailInfo.instance(getActivity());
                    userDetailInfo.saveInfo(body);
                    UserPrefs prefs0 = UserPrefs.getInstance(getActivity());
                    UserBaseInfo instance = UserBaseInfo.instance(getActivity());
                    String memberId = PasswordEncrypt.encrypt(mValidatePayPwd.body.memberId);
                    prefs0.setCurrent(instance.getInfo(memberId));
                    prefs0.commit();
                    activity.showWaitDialog("");
                    // Finishing waits for this reply, which arrives as GET_NICK_NAME.
                    NickNameRes.getNickname(mValidatePayPwd.body.wbId, activity,
                            IdentifyPwdFragment.class.getName());

                } else if ("3".equals(mValidatePayPwd.body.checkResult.errorCode)) {//校验密码错误
                    activity.hideWaitDialog();
                    mobile = mValidatePayPwd.body.mobile;
                    if (mobile == null) {
                        mobile = "";
                    }

                    // 点击确定清空密码输入框并弹出软件盘
                    CDialog dialog = new CDialog(getActivity());
                    dialog.setBtnOkTxt(getString(R.string.sure));

                    // The cancel label is the first four characters of the forget-password string,
                    // so that resource must be at least four characters long or substring throws.
                    dialog.setBtnCancelTxt(getString(R.string.forget_pwd).substring(0, 4));
                    dialog.setMsg(mValidatePayPwd.body.checkResult.errorMsg);
                    dialog.setClickDialogListener(new CDialog.ClickDialog() {
                        @Override
                        public void CancelClick() {
                            // 跳转到忘记密码界面
                            pwdEdit.setText("");
                            Bundle args = new Bundle();
                            args.putString("flowId", "5");
                            args.putString("forgetPwd", mobile);
                            ForgetPwdFragment forgetPwd = new ForgetPwdFragment();
                            forgetPwd.setArguments(args);
                            activity.forwardReplace(forgetPwd);

                        }
                        @Override
                        public void OkClick() {
                            // 点击确定
                            // 清空密码，弹出软键盘
                            pwdEdit.setText("");
                            pwdEdit.getEditText().requestFocus();
                            getActivity()
                                    .getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            ((InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                                    0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });
                    dialog.show();

                } else {
                    // Any other error code shows the server's message and leaves the entered
                    // password in place.
                    activity.hideWaitDialog();
                    activity.showNoteDialog(null,
                            mValidatePayPwd.body.checkResult.errorMsg);
                }

            } else {
                activity.hideWaitDialog();
                activity.showNoteDialog(null, response.head.msg);
            }
        } else if (RequestInfo.GET_SALT.getOperationType().equals(
                operationType)) {
            // Hides the salt wait dialog. On success it opens a new one and sends the typed text
            // together with the salt and the flow id; on failure it shows the head message.
            activity.hideWaitDialog();
            GetSalt mGetSalt = (GetSalt) response;
            if (mGetSalt.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                activity.showWaitDialog("");
                ValidatePayPwd.validate(flowId, pwdEdit.getText(),
                        mGetSalt.body.salt, (FragmentActivityBase) getActivity(),
                        IdentifyPwdFragment.class.getName());
            } else {
                activity.showNoteDialog(null, response.head.msg);
            }

        } else if (RequestInfo.GET_NICK_NAME.getOperationType().equals(
                operationType)) {
            // Finishing happens only when the reply carries a body. A successful reply with no
            // body closes the wait dialog and leaves this screen showing.
            activity.hideWaitDialog();
            if (response.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                NickNameRes mNickNameRes = (NickNameRes) response;
                if (mNickNameRes.body != null) {
                    UserPrefs.getInstance(activity).setNickname(
                            UiUtil.nullToEmpty(mNickNameRes.body.nickname));
                    UserPrefs.getInstance(activity).commit();
                    activity.act_finish(bindUid);
                }
            } else {
                activity.showNoteDialog("", response.head.msg);
            }

        } else {
            activity.showNoteDialog(null, response.head.msg);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.identfiy_pwd_btn_login:
                activity.showWaitDialog("");
                GetSalt.getSalt(
                        (FragmentActivityBase) getActivity(),
                        IdentifyPwdFragment.class.getName());

                break;
            case R.id.identfiy_pwd_forget:
                // 点击忘记密码跳转到忘记密码界面
                Bundle args = new Bundle();
                args.putString("flowId", "5");
                ForgetPwdFragment forgetPwd = new ForgetPwdFragment();
                forgetPwd.setArguments(args);
                activity.forwardReplace(forgetPwd);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.identify_pwd_fragment,
                container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The activity must be set before initViews, since the listeners created there call it.
        super.onViewCreated(view, savedInstanceState);
        activity = (FragmentActivityBase) this.getActivity();
        initViews(view);

    }

}
