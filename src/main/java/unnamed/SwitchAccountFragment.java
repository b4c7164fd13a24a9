/*
 * Lets a user whose phone number arrives as a fragment argument log in again with a password, then
 * handles the follow-up steps of that login. The login is a chain of asynchronous requests whose
 * results all arrive in netFinishOk. The login button or the Done key asks GetSalt for a salt, the
 * salt result sends the mobile login, and the login result decides between finishing, fetching the
 * nickname or offering a Weibo binding. Binding uses Weibo SSO, whose result onActivityResult
 * forwards to WeiboAuthCallback, which then sends the bind request. The login response is kept in
 * loginRes, and bindUid and wbId are kept alongside it, because the later bind and nickname
 * callbacks read them, so those callbacks rely on a successful login in the same fragment
 * instance.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.comm.sqlite.UserBaseInfo;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.CEditText;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.lock.LockPatternActivity;
import com.valnolor.cpb.user.login.LoginActivity;
import com.valnolor.cpb.user.login.mode.BindWeiBoRes;
import com.valnolor.cpb.user.login.mode.GetSalt;
import com.valnolor.cpb.user.login.mode.LoginRes;
import com.valnolor.cpb.user.login.mode.NickNameRes;
import com.valnolor.cpb.user.mode.GetUserInfo;
import com.raltator.android.app.encrypt.PasswordEncrypt;

public class SwitchAccountFragment extends FragmentBase implements OnClickListener {
    private WeiboAuth weiboAuth;
    /**
     * Kept so that onActivityResult can hand the SSO result back to the handler that started the
     * authorization.
     */
    private SsoHandler ssoHandler;
    private LoginActivity loginActivity;
    private CEditText passwordEdit;
    private String phoneNum;
    // 客户端需要向sina申请
    private final String clientId = "YOUR_WEIBO_APP_KEY";
    // 授权回调页
    private final String redirectUrl = "https://api.weibo.com/oauth2/default.html";
    private ImageView switchAccountImage;
    private LoginRes loginRes;
    private TextView phoneText;
    private TextView forgetText;
    private Button loginBtn;
    private Button registerBtn;
    private CTitle titleBar;
    private String lockForgetPwd;
    private String uid;
    /**
     * Starts from the login response and is overwritten with the Weibo uid when SSO completes;
     * act_finish receives whichever value was set last.
     */
    private String bindUid;
    private String wbId;
    /**
     * Created in initViews; checkPassword, keyboardVisible and the login result all read or write
     * it, so they rely on initViews having run first.
     */
    private LockPrefs accountStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.switch_account_activity, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host activity to be LoginActivity; every navigation and dialog
        // call in this class goes through this reference.
        loginActivity = (LoginActivity) getActivity();
        initViews(view);
        // 只弹出一个窗口
        loginActivity.clearTop(getClass().getName());

    }

    /**
     * Builds a new auth object and SSO handler on each call, so a retry from either bind dialog
     * replaces the earlier handler; the outcome reaches WeiboAuthCallback once onActivityResult
     * forwards it.
     */
    private void startWeiboAuth() {
        // 创建微博实例
        weiboAuth = new WeiboAuth(getActivity(), clientId, redirectUrl, "all&quick_auth=true");
        ssoHandler = new SsoHandler(getActivity(), weiboAuth);
        // SSO 授权
        if (ssoHandler != null) {
            ssoHandler.authorize(new WeiboAuthCallback());
        }
    }

    private void initViews(View rootView) {
        // The show-lock flag is switched off and saved as soon as the view is built, before any
        // login attempt.
        accountStore = LockPrefs.newInstance(getActivity());
        accountStore.setShowLock(false);
        accountStore.commit();

        Bundle bundle = getArguments();
        // Without arguments, phoneNum stays null and is later passed to mobileLogin as null.
        if (bundle != null) {
            phoneNum = bundle.getString("phoneNum");
            lockForgetPwd = bundle.getString("lockForgetPwd");
        }
        switchAccountImage = (ImageView) rootView.findViewById(R.id.switch_account_image);
        UiUtil.loadUserHead(switchAccountImage);// 加载用户原有头像
        phoneText = (TextView) rootView.findViewById(R.id.switch_account_phone);
        phoneText.setText(phoneNum);
        passwordEdit = (CEditText) rootView.findViewById(R.id.switch_account_edit);
        loginBtn = (Button) rootView.findViewById(R.id.switch_account_btn_login);
        // The button starts disabled; the edit listener below enables it once the password is long
        // enough.
        loginBtn.setEnabled(false);
        loginBtn.setTextColor(Color.WHITE);
        loginBtn.setOnClickListener(this);
        registerBtn = (Button) rootView.findViewById(R.id.switch_account_btn_register);
        registerBtn.setOnClickListener(this);
        forgetText = (TextView) rootView.findViewById(R.id.switch_account_forget);
        forgetText.setOnClickListener(this);

        titleBar = (CTitle) rootView.findViewById(R.id.title_switch_account);
        titleBar.setTextRightTxt(getString(R.string.switch_account));
        titleBar.setTextVisibility();
        titleBar.setTitleClick(new CTitle.TitleClick() {
            @Override
            public void rightClick(View v) {
                // Hides the keyboard, then replaces this fragment with the Weibo login page, which
                // gets a fromSwitchAccount marker in its arguments.
                InputMethodManager m = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(v.getWindowToken(), 0);
                WeiboLoginFragment weiboLoginFragment = new WeiboLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putString("fromSwitchAccount", "fromSwitchAccount");
                weiboLoginFragment.setArguments(bundle);
                loginActivity.forwardReplace(weiboLoginFragment);
            }

            @Override
            public void leftClick(View v) {

            }
        });
        passwordEdit.setOnEditListener(new CEditText.OnEditListener() {

            @Override
            public void onEdit(boolean isOk) {
                // More than 5 characters enables login, so the minimum is 6; both branches keep
                // the text white, so only the enabled state changes.
                if (passwordEdit.getText().length() > 5) {
                    loginBtn.setEnabled(true);
                    loginBtn.setTextColor(Color.WHITE);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setTextColor(Color.WHITE);
                }
            }
        });

        passwordEdit.setIme(EditorInfo.IME_ACTION_DONE, getString(R.string.complete));
        passwordEdit.setActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // The Done key checks only for an empty field, not for the 6-character rule the
                // button uses, and then starts the same salt request as the login button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (passwordEdit.getEditText().length() == 0) {
                        Toast.makeText(getActivity(), getString(R.string.pwd_cant_null), Toast.LENGTH_LONG).show();
                    } else {
                        loginActivity.showWaitDialog("");
                        GetSalt.getSalt((FragmentActivityBase) getActivity(), SwitchAccountFragment.class.getName());
                    }
                    // Done is consumed whether or not the field was empty; other IME actions
                    // return false and keep their default handling.
                    consumed = true;
                }
                return consumed;
            }

        });
        // 清除文字
        passwordEdit.clearbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing also refocuses the field and shows the soft keyboard, so the user can
                // type again at once.
                passwordEdit.setText("");
                passwordEdit.getEditText().requestFocus();
                passwordEdit.getEditText().setFocusable(true);
                passwordEdit.getEditText().setFocusableInTouchMode(true);
                InputMethodManager m = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(passwordEdit.getEditText(), 0);
            }

        });
    }

    /**
     * Returns true only when the reset flag is set and the encrypted argument equals the value
     * stored as the lock member id. Callers pass an already encrypted member id, so that id gets encrypted
     * twice here.
     */
    private boolean checkPassword(String pwd) {
        boolean shouldSet = accountStore.getResetFlag();
        String lockMemberId = PasswordEncrypt.encrypt(pwd);
        String gestureMemberId = accountStore.getMemberId();
        // A null stored member id fails equals, so the result is false even when the reset flag is
        // set.
        if (!lockMemberId.equals(gestureMemberId)) {
            shouldSet = false;
        }
        return shouldSet;
    }

    /**
     * A non-cancelable prompt, shown after a login whose bindUid is not "1"; OK starts Weibo SSO,
     * and Cancel does nothing further.
     */
    public void showBindDialog(Activity activity) {
        CDialog dialog = new CDialog(activity);
        dialog.setBtnOkTxt("确定 ");
        dialog.setBtnCancelTxt("取消 ");
        dialog.setTitle("提示");
        dialog.setMsg("为进一步完善您的账户信息，请绑定您常用微博账号。");
        dialog.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                startWeiboAuth();
            }

            @Override
            public void CancelClick() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shown when the bind request returns a successful head but no errorCode "1"; OK starts a new
     * SSO authorization.
     */
    public void showRebindDialog(Activity activity) {
        CDialog dialog = new CDialog(activity);
        dialog.setBtnOkTxt("换一个账号");
        dialog.setBtnCancelTxt("取消 ");
        dialog.setTitle("提示");
        dialog.setMsg("该微博账号已经被绑定，你可以尝试绑定其他微博账号");
        dialog.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                startWeiboAuth();
            }

            @Override
            public void CancelClick() {

            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logVerbose("Test", "requestCode:" + requestCode + " resultCode:" + resultCode);

        // SSO 授权回调
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // The wait dialog is hidden for every result, including request codes the switch below
        // does not handle.
        loginActivity.hideWaitDialog();
        switch (requestCode) {
        case 1:// 登录成功
            LogUtil.logVerbose("Test", "Login finish");
            // bindUid by now holds either the login response value or the Weibo uid from SSO.
            loginActivity.act_finish(bindUid);
            break;

        default:
            break;
        }

    }

    @Override
    public void onClick(View v) {
        // One bundle serves whichever branch runs; the login branch leaves it unused.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
        case R.id.switch_account_btn_login:// 登录
            loginActivity.showWaitDialog("");
            // Same path as the Done key: the salt result in netFinishOk sends the actual login.
            GetSalt.getSalt((FragmentActivityBase) getActivity(), SwitchAccountFragment.class.getName());
            break;
        case R.id.switch_account_forget: {// 忘记密码
            // Forgot-password and register each replace this fragment and pass a flowId string as
            // given; the errorCode "3" dialog in netFinishOk builds the same forgot-password
            // target.
            bundle.putString("flowId", "5");
            ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
            forgetPwdFragment.setArguments(bundle);
            loginActivity.forwardReplace(forgetPwdFragment);
            break;
        }
        case R.id.switch_account_btn_register: {// 注册
            SmsCodeFragment smsCodeFragment = new SmsCodeFragment();
            bundle.putString("flowId", "1");
            smsCodeFragment.setArguments(bundle);
            loginActivity.forwardReplace(smsCodeFragment);
            break;
        }
        }
    }

    @Override
    public void resetFocus() {
        super.resetFocus();

    }

    @Override
    public boolean keyboardVisible() {
        // When the lockForgetPwd argument was given, the activity is notified, the same-account
        // entry is cleared and saved, and true is returned without the base handling.
        if (lockForgetPwd != null) {
            loginActivity.sendNotify();
            accountStore.setSameAccount("");
            accountStore.commit();
            return true;
        }
        return super.keyboardVisible();
    }

    @Override
    public void netErr(String operationType, int neterr, String errMsg) {
        // Hides the wait dialog before the base class handles the error, so a failure in any step
        // of the request chain does not leave it showing.
        loginActivity.hideWaitDialog();
        super.netErr(operationType, neterr, errMsg);
    }

    /**
     * 微博授权回调
     * 
     */
    class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // The uid is stored as both uid and bindUid, so a later onActivityResult with request
            // code 1 passes this Weibo uid to act_finish.
            uid = values.getString("uid");
            values.getString("access_token");
            bindUid = uid;
            loginActivity.showWaitDialog("");
            // The result arrives in netFinishOk under BINDWEIBO, which also reads loginRes.
            BindWeiBoRes.bindWeiBo(loginActivity, uid, SwitchAccountFragment.class.getName());
        }

        /**
         * Cancel and error do nothing, so the user stays on this screen after a failed
         * authorization.
         */
        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException arg0) {

        }
    }

    @Override
    public void netFinishOk(String operationType, BaseRes res) {
        // Results are matched by operationType, so one method handles the salt, login, bind and
        // nickname steps of the same flow.
        if (RequestInfo.MOBILE_LOGIN.getOperationType().equals(operationType)) {
            loginActivity.hideWaitDialog();
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // Kept in a field because the BINDWEIBO and GET_NICK_NAME branches later read
                // memberId and serverTime from it.
                loginRes = (LoginRes) res;
                // Head image, member id and wbId are saved for any successful response head,
                // before errorCode is checked.
                UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
                userPrefs.setHeadUrl(loginRes.body.headImgURL);
                userPrefs.setMemberId(loginRes.body.memberId);
                userPrefs.setUuid(loginRes.body.wbId);
                userPrefs.commit();
                // errorCode "1" continues the login, "3" offers a retry or a password reset, and
                // any other code shows the server's message.
                if ("1".equals(loginRes.body.checkResult.errorCode)) {

                    // bindUid decides below whether a nickname lookup or the bind prompt follows;
                    // wbId is kept for the nickname branch.
                    bindUid = loginRes.body.bindUid;

                    wbId = loginRes.body.wbId;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LockPatternActivity.class);
                    intent.putExtra("serverTime", loginRes.head.serverTime);
                    PhoneNumCache.instance(getActivity()).savePhoneNum(loginRes.body.mobile, loginRes.body.headImgURL,
                            loginRes.head.serverTime);
                    // With a gesture already set, the current user is loaded from UserBaseInfo by
                    // encrypted member id and saved, then checkPassword decides whether this flow
                    // continues or returns early.
                    if (PasswordEncrypt.gestureIsSetted(loginRes.body.memberId, loginRes.head.serverTime)) {
                        UserPrefs myUserPrefs = UserPrefs.getInstance(getActivity());
                        myUserPrefs.setCurrent(UserBaseInfo.instance(getActivity()).getInfo(
                                PasswordEncrypt.encrypt(loginRes.body.memberId)));
                        myUserPrefs.commit();// 登录成功保存当前用户信息
                        // On a match, the stored lock member id is replaced with the encrypted
                        // member id and the reset flag is cleared, so a later check returns false
                        // until the flag is set again.
                        if (checkPassword(PasswordEncrypt.encrypt(loginRes.body.memberId))) {
                            intent.putExtra("isSet", true);
                            intent.putExtra("memId", loginRes.body.memberId);
                            accountStore.setMemberId(PasswordEncrypt.encrypt(loginRes.body.memberId));
                            accountStore.setResetFlag(false);
                            accountStore.commit();
                        } else {
                            // The early return skips the nickname or bind step and the
                            // UserDetailInfo save below; a lockForgetPwd of "session_time" goes to
                            // navigation, and anything else finishes with bindUid.
                            if ("session_time".equals(lockForgetPwd)) {
                                loginActivity.gotoNavigation();
                            } else {
                                loginActivity.act_finish(bindUid);
                            }
                            return;
                        }

                    } else {
                        intent.putExtra("isSet", true);
                        intent.putExtra("memId", loginRes.body.memberId);
                    }
                    // nullToEmpty sends a null bindUid to the bind-dialog branch. "1" requests the
                    // nickname, whose result arrives under GET_NICK_NAME; otherwise flags are
                    // cleared, the wait dialog is hidden and binding is offered.
                    if (UiUtil.nullToEmpty(bindUid).equals("1")) {
                        loginActivity.showWaitDialog("");
                        NickNameRes.getNickname(loginRes.body.wbId, loginActivity,
                                SwitchAccountFragment.class.getName());
                    } else {
                        UiUtil.clearFlag();
                        loginActivity.hideWaitDialog();
                        showBindDialog(loginActivity);
                    }
                    // Runs after either branch has started, so user details are saved whether the
                    // nickname request or the bind dialog follows.
                    GetUserInfo.Body userInfo = new GetUserInfo.Body(
                            loginRes.body.identityCardBindInfo.realName, loginRes.body.mobile, loginRes.body.headImgURL,
                            PasswordEncrypt.encrypt(loginRes.body.memberId));
                    UserDetailInfo.instance(getActivity()).saveInfo(userInfo);
                } else if ("3".equals(loginRes.body.checkResult.errorCode)) {
                    // Here the cancel button is labelled as forgot password and opens the reset
                    // flow, while OK clears the field and reopens the keyboard for another try.
                    CDialog dialog = new CDialog(getActivity());
                    dialog.setBtnOkTxt(getString(R.string.sure));
                    dialog.setBtnCancelTxt(getString(R.string.forgot_password));
                    dialog.setMsg(loginRes.body.checkResult.errorMsg);
                    dialog.setClickDialogListener(new CDialog.ClickDialog() {

                        @Override
                        public void OkClick() {
                            passwordEdit.setText("");
                            passwordEdit.getEditText().requestFocus();
                            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        @Override
                        public void CancelClick() {
                            final Bundle bundle = new Bundle();
                            bundle.putString("flowId", "5");
                            ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
                            forgetPwdFragment.setArguments(bundle);
                            loginActivity.forwardReplace(forgetPwdFragment);
                        }
                    });
                    dialog.show();
                } else {
                    loginActivity.showNoteDialog(null, loginRes.body.checkResult.errorMsg, passwordEdit);
                }
            } else {
                loginActivity.showNoteDialog(null, res.head.msg, passwordEdit);
            }

        } else if (RequestInfo.GET_SALT.getOperationType().equals(operationType)) {
            GetSalt salt = (GetSalt) res;
            if (salt.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // The wait dialog stays up while the login itself runs; the password is trimmed
                // before it is sent with the salt.
                loginActivity.showWaitDialog("");
                LoginRes.mobileLogin(phoneNum, passwordEdit.getText().trim(), salt.body.salt,
                        (FragmentActivityBase) getActivity(), SwitchAccountFragment.class.getName());
            } else {
                loginActivity.hideWaitDialog();
                loginActivity.showNoteDialog(null, salt.head.msg, passwordEdit);
            }
        } else if (RequestInfo.BINDWEIBO.getOperationType().equals(operationType)) {
            loginActivity.hideWaitDialog();
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                BindWeiBoRes bindRes = (BindWeiBoRes) res;
                // errorCode "1" clears the back stack and shows the set-nickname fragment for the Weibo id
                // the server returned. Any other result offers to bind a different account.
                if (bindRes.body != null && bindRes.body.checkResult.errorCode.equals("1")) {
                    // loginRes supplies memberId and serverTime here, so this step needs a
                    // successful login earlier in this instance.
                    loginActivity.removeAll();
                    loginActivity.forwardAdd(UiUtil.createSetNickNameFragment(true, bindRes.body.wbId, loginRes.body.memberId,
                            loginRes.head.serverTime));
                } else {
                    showRebindDialog(getActivity());
                }
            } else {
                // A failed head shows only the message, without the password field that the login
                // branches pass.
                loginActivity.showNoteDialog("", res.head.msg);
            }
        } else if (RequestInfo.GET_NICK_NAME.getOperationType().equals(operationType)) {
            loginActivity.hideWaitDialog();
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                NickNameRes nickNameRes = (NickNameRes) res;
                // A missing or empty nickname opens the set-nickname fragment in this activity; otherwise
                // the lock pattern screen starts with the nickname.
                if (nickNameRes.body == null || UiUtil.nullToEmpty(nickNameRes.body.nickname).equals("")) {
                    // wbId comes from the login response, not from SSO, so both this page and the
                    // lock screen below use the Weibo id from the login.
                    UiUtil.clearFlag();
                    loginActivity.removeAll();
                    loginActivity.forwardAdd(UiUtil.createSetNickNameFragment(true, wbId, loginRes.body.memberId,
                            loginRes.head.serverTime));
                } else {
                    // Starts the lock pattern screen with the member id, server time and head
                    // image from the login, plus the fetched nickname.
                    UiUtil.startLockPattern(getActivity(), true, wbId, loginRes.body.memberId, loginRes.head.serverTime,
                            loginRes.body.headImgURL, nickNameRes.body.nickname);
                }
            } else {
                loginActivity.showNoteDialog("", res.head.msg);
            }
        }

    }
}
