/*
 * Drives a phone-and-payment-password login screen with a drop-down of cached numbers, plus Weibo
 * authorization used either to log in or to bind an account. Each button click stores a pending
 * action index and runs handleSafeCheck, which first obtains an app safety check through the
 * hosting LoginActivity and only then calls forwardByAction. Phone login is two requests: a salt
 * fetch, then the login itself with that salt. Weibo login and binding start in startWeiboAuth and
 * continue in WeiboAuthCallback. All server replies arrive in netFinishOk, which routes on the
 * operation type and reads fields set by earlier steps, such as loginResult, nickNameFlow and
 * weiboBindMode, to pick the next screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.valnolor.cpb.user.login.mode.ResendSmsCode;
import com.valnolor.cpb.user.login.mode.SafeCheckRes;
import com.valnolor.cpb.user.login.mode.WeiboLogin;
import com.valnolor.cpb.user.mode.GetUserInfo;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.util.ArrayList;

/**
 * Fields carry state from a request to its reply in netFinishOk, so flows depend on call order.
 * For example, loginResult must be set by a successful phone login before a bind reply or a
 * nickname reply is handled.
 */
public class WeiboLoginFragment extends FragmentBase implements
	View.OnClickListener {

    /**
     * Both flags must be true for the login button to be enabled; updateLoginButton reads them
     * after every edit.
     */
    private boolean payPwdValid, phoneValid;
    private Button loginButton, registerButton;
    private TextView forgetPwdText;
    private TextView otherLoginStyleText;
    private LinearLayout topLayout;
    private CEditText phoneEdit, payPwdEdit;
    /**
     * True while the cached-number drop-down is open; showPhoneList and hidePhoneList keep it in
     * step with the arrow animation.
     */
    private boolean phoneSearch;
    /**
     * Lock preferences shared across flows: the show-lock flag cleared at start, the encrypted
     * member id and reset flag, a same-account marker and a one-shot phone number.
     */
    private LockPrefs sessionPrefs;
    /**
     * Snapshot of cached phone numbers used for filtering; it is reloaded after each deletion.
     */
    ArrayList<String> allPhones;
    /**
     * Launch arguments. Whether they are non-null changes what keyboardVisible does, and
     * lockForgetPwd equal to "session_time" sends a finished nickname flow to navigation instead
     * of finishing.
     */
    private String lockOtherStyle, fromSwitchAccount, lockForgetPwd;
    private CTitle titleView;
    private ListView phoneListView;
    /**
     * Kept from the last successful phone login because the bind and nickname replies read its
     * member id, server time and head image URL.
     */
    private LoginRes loginResult;
    private final String weiboAppKey = "YOUR_WEIBO_APP_KEY";
    private final String weiboRedirectUrl = "https://api.weibo.com/oauth2/default.html";
    private WeiboAuth weiboAuth;
    private SsoHandler ssoHandler;
    private LoginActivity loginActivity;
    /**
     * Taken from the login reply. A value of "1" requests the nickname, anything else offers the
     * bind dialog, and the value is also handed to act_finish.
     */
    private String bindUid;
    private String pendingPhone = null;
    PhoneNumAdapter phoneAdapter;
    ArrayList<String> matchedPhones;
    /**
     * Which of the five actions forwardByAction runs once the safe check passes. The starting
     * value 0 matches no case.
     */
    private int pendingActionIndex = 0;
    private String weiboId;
    /**
     * Set to true only where a gesture exists but verifyPassword fails; it makes the nickname
     * reply store the name and leave instead of opening the lock pattern.
     */
    private boolean nickNameFlow;
    /**
     * Stops handleSafeCheck from sending a second safe-check request while one is pending; each
     * click resets it.
     */
    private boolean safeCheckSent;
    private String weiboUid;

    // Removes all spaces and regroups the number as "xxx xxxx xxxx".
    private String formatPhoneNumber(String str) {

	StringBuffer buffer = new StringBuffer(str);
	for (int i = 0; i < buffer.length(); i++) {

	    // Decrementing i after a deletion re-examines the character that slid into this slot, so
	    // runs of consecutive spaces are all removed.
	    if (buffer.charAt(i) == ' ') {
		buffer.deleteCharAt(i);
		i--;
		continue;
	    }
	}
	// Each insert lengthens the buffer, so spaces land at 3 and then 8. For "13812345678" the
	// insert at 3 gives "138 12345678", the insert at 8 gives "138 1234 5678", and the loop stops
	// at length 13. That 13 is the length submitLogin and filterPhoneList test for.
	for (int i = 0; i < buffer.length(); i++) {
	    if (i % 5 == 3) {
		buffer.insert(i, ' ');
	    }
	}

	return buffer.toString();
    }

    private void initViews(View parent) {
	// The cleared show-lock flag is committed before any view is set up.
	sessionPrefs = LockPrefs.newInstance(getActivity());
	sessionPrefs.setShowLock(false);
	sessionPrefs.commit();

	// Arguments are optional. Without them all three launch fields stay null, and keyboardVisible
	// falls back to the base behaviour.
	Bundle bundle = getArguments();
	if (bundle != null) {
	    this.lockOtherStyle = bundle.getString("lockOtherStyle");
	    this.fromSwitchAccount = bundle
		    .getString("fromSwitchAccount");
	    this.lockForgetPwd = bundle.getString("lockForgetPwd");
	}

	topLayout = (LinearLayout) parent.findViewById(R.id.relative_top_login);

	titleView = (CTitle) parent.findViewById(R.id.title_login);
	titleView.setTextVisibility();

	loginButton = (Button) parent.findViewById(R.id.btn_login);
	loginButton.setEnabled(false);
	loginButton.setTextColor(Color.WHITE);
	loginButton.setOnClickListener(this);

	registerButton = (Button) parent.findViewById(R.id.btn_login_register);
	registerButton.setOnClickListener(this);

	otherLoginStyleText = (TextView) parent
		.findViewById(R.id.text_other_login_style);
	otherLoginStyleText.setOnClickListener(this);

	forgetPwdText = (TextView) parent.findViewById(R.id.text_forget_pwd);
	forgetPwdText.setOnClickListener(this);

	parent.findViewById(R.id.forgot_password).setOnClickListener(this);

	phoneEdit = (CEditText) parent.findViewById(R.id.edit_phone_num);
	ArrayList<String> phones = PhoneNumCache.instance(getActivity())
		.getAllPhones();
	// With no cached numbers, the drop-down arrow is hidden from the start.
	if (phones.size() == 0) {
	    phoneEdit.rightIamge.setVisibility(View.GONE);
	}

	CardNumberWatcher cardWatcher = new CardNumberWatcher(
		phoneEdit.editText);
	phoneEdit.editText.addTextChangedListener(cardWatcher);
	// The arrow toggles the list and shows every cached number, read fresh from the cache,
	// whatever has been typed. phoneListView is only assigned further down this method, but the
	// listener reads it only when clicked, after initViews has returned.
	phoneEdit.setRightIamgeClick(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {

		ArrayList<String> phoneNum = PhoneNumCache.instance(
			getActivity()).getAllPhones();
		phoneSearch = !phoneSearch;

		if (phoneSearch) {
		    WeiboLoginFragment.this.showPhoneList();

		    if (phoneAdapter == null) {
			phoneAdapter = new PhoneNumAdapter(getActivity(),
				new PhoneDeleteListener());
			phoneAdapter.setList(phoneNum);
			phoneListView.setAdapter(phoneAdapter);
		    } else {
			phoneAdapter.setList(phoneNum);

		    }
		    phoneListView.setVisibility(View.VISIBLE);
		} else {
		    WeiboLoginFragment.this.hidePhoneList();
		    phoneListView.setVisibility(View.GONE);
		}

	    }
	});

	topLayout.setOnClickListener(this);

	allPhones = PhoneNumCache.instance(getActivity()).getAllPhones();

	// Every edit of the phone field refilters the list and recomputes phoneValid.
	phoneEdit.setOnEditListener(new CEditText.OnEditListener() {

	    @Override
	    public void onEdit(boolean isSelect) {
		filterPhoneList();
	    }

	});

	payPwdEdit = (CEditText) parent.findViewById(R.id.edit_pay_pwd);
	// When the password field gains focus it checks the phone field. Text that starts with 1 and
	// has 11 digits once spaces are removed passes silently, any other non-empty text shows a
	// toast, and an empty field shows nothing.
	payPwdEdit.setFocusChange(new CEditText.FocusChange() {

	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
		    UiUtil.showKeyboard(getActivity(), payPwdEdit.editText);
		} else {
		    if (phoneEdit.getText().startsWith("1")
			    && phoneEdit.getText().replaceAll(" ", "").length() == 11) {
		    } else if (phoneEdit.getText().length() > 0) {
			Toast.makeText(getActivity(), "你输入的是一个无效手机号",
				2000).show();
		    }
		}
	    }
	});

	payPwdEdit.setOnEditListener(new CEditText.OnEditListener() {

	    @Override
	    public void onEdit(boolean isSelect) {
		// Six or more characters makes the password count as valid.
		if (payPwdEdit.getText().length() > 5) {
		    payPwdValid = true;
		} else {
		    payPwdValid = false;
		}
		updateLoginButton();
	    }
	});

	payPwdEdit.setIme(EditorInfo.IME_ACTION_DONE,
		getString(R.string.complete));
	payPwdEdit.setActionListener(new TextView.OnEditorActionListener() {

	    @Override
	    public boolean onEditorAction(TextView v, int actionId,
		    KeyEvent event) {
		boolean handled = false;
		// The Done key calls submitLogin directly, without the safe check the login button goes
		// through; an empty password only shows a toast. Returning true marks the key action as
		// consumed.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
		    if (payPwdEdit.getEditText().length() == 0) {
			Toast.makeText(getActivity(), "支付密码不能为空",
				Toast.LENGTH_LONG).show();
		    } else {
			submitLogin();
		    }
		    handled = true;
		}
		return handled;
	    }
	});

	phoneListView = (ListView) parent.findViewById(R.id.listview_login1);
	phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> listView, View itemView, int position,
		    long id) {

		// The tapped number is regrouped so its length matches the 13-character checks, then the
		// soft input opens for the password field.
		PhoneNumAdapter adapter = (PhoneNumAdapter) listView.getAdapter();
		String phoneNum = (String) adapter.getItem(position);
		phoneEdit.setText(formatPhoneNumber(phoneNum));
		((FragmentActivityBase) getActivity())
			.openSoftInput(payPwdEdit.getEditText());
		hidePhoneList();

		phoneListView.setVisibility(View.GONE);
	    }
	});

	// Clearing the password also makes the field focusable again and reopens the keyboard, so
	// typing can resume at once.
	payPwdEdit.clearbtn.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		payPwdEdit.setText("");
		payPwdEdit.getEditText().requestFocus();
		payPwdEdit.getEditText().setFocusable(true);
		payPwdEdit.getEditText().setFocusableInTouchMode(true);
		UiUtil.showKeyboard(getActivity(), payPwdEdit.editText);

	    }
	});

	// Gives the list view an adapter at start-up, so later showings only replace its list.
	if (phoneAdapter == null) {
	    phoneAdapter = new PhoneNumAdapter(getActivity(),
		    new PhoneDeleteListener());
	    phoneListView.setAdapter(phoneAdapter);
	}
    }

    /**
     * Encrypts its argument once more with PasswordEncrypt and compares the result with the member
     * id stored in sessionPrefs. A mismatch returns false; a match returns the stored reset flag,
     * so a match with the flag cleared also yields false.
     */
    private boolean verifyPassword(String savePassWord) {
	String sp = sessionPrefs.getMemberId();
	boolean resetFlag = sessionPrefs.getResetFlag();
	String origin = savePassWord;
	String input = PasswordEncrypt.encrypt(origin);
	if (!input.equals(sp)) {
	    return false;
	}

	return resetFlag;
    }

    /**
     * Both branches keep white text; only the enabled state follows the two validity flags.
     */
    private void updateLoginButton() {
	if (!phoneValid || !payPwdValid) {
	    loginButton.setEnabled(false);
	    loginButton.setTextColor(Color.WHITE);
	} else {
	    loginButton.setEnabled(true);
	    loginButton.setTextColor(Color.WHITE);
	}
    }

    private void submitLogin() {
	// 13 is the length of an 11-digit number after formatPhoneNumber adds its two spaces. If the
	// check passes, the salt request is sent, and its reply in netFinishOk sends the actual login.
	if (phoneEdit.getText().length() != 13) {
	    Toast.makeText(getActivity(), "Not 11", Toast.LENGTH_LONG).show();
	} else {
	    loginActivity.showWaitDialog("");
	    GetSalt.getSalt((FragmentActivityBase) getActivity(),
		    WeiboLoginFragment.class.getName());
	}
    }

    /**
     * Builds a new auth object and SSO handler on each call. ssoHandler is kept so
     * onActivityResult can hand it the result. WeiboAuthCallback later uses weiboBindMode to
     * decide whether the outcome logs in or binds.
     */
    private void startWeiboAuth() {
	weiboAuth = new WeiboAuth(getActivity(), weiboAppKey,
		weiboRedirectUrl, "all&quick_auth=true");
	ssoHandler = new SsoHandler(getActivity(), weiboAuth);
	if (ssoHandler != null) {
	    ssoHandler.authorize(new WeiboAuthCallback());
	}
    }

    /**
     * Removes a number from the cache and redraws the list from a fresh read. When none remain, it
     * hides the list and the arrow, clearing the arrow's kept rotation first.
     */
    class PhoneDeleteListener implements PhoneNumAdapter.OnDeleteListener {

	@Override
	public void onDelete(String phoneNum) {

	    PhoneNumCache.instance(getActivity()).deleteItem(phoneNum);

	    allPhones = PhoneNumCache.instance(getActivity()).getAllPhones();
	    if (allPhones.size() > 0) {

		if (phoneAdapter == null) {

		    phoneAdapter = new PhoneNumAdapter(getActivity(),
			    new PhoneDeleteListener());
		    phoneAdapter.setList(allPhones);
		    phoneListView.setAdapter(phoneAdapter);
		} else {
		    phoneAdapter.setList(allPhones);
		}
		phoneListView.setVisibility(View.VISIBLE);
	    } else {
		phoneListView.setVisibility(View.GONE);
		phoneEdit.rightIamge.clearAnimation();
		phoneEdit.rightIamge.setVisibility(View.GONE);
	    }
	}

    }

    /**
     * Matches by substring: the typed text, with spaces removed, is searched for in each cached
     * number, so typing "1234" finds "13812345678". Empty text matches every number, but the list
     * still stays hidden because the length check below fails.
     */
    private void filterPhoneList() {

	if (allPhones == null) {
	    allPhones = PhoneNumCache.instance(getActivity()).getAllPhones();
	}
	if (matchedPhones == null) {
	    matchedPhones = new ArrayList<String>();
	} else {
	    matchedPhones.clear();
	}

	for (String phone : allPhones) {
	    if (phone.indexOf(phoneEdit.getText().replace(" ", "")) != -1) {
		matchedPhones.add(phone);
	    }
	}

	if (phoneEdit.getText().length() != 0 && matchedPhones.size() > 0) {
	    showPhoneList();

	    if (phoneAdapter == null) {
		phoneAdapter = new PhoneNumAdapter(getActivity(),
			new PhoneDeleteListener());
		phoneAdapter.setList(matchedPhones);
		phoneListView.setAdapter(phoneAdapter);
	    } else {
		phoneAdapter.setList(matchedPhones);
	    }
	    phoneListView.setVisibility(View.VISIBLE);
	} else {
	    hidePhoneList();
	    phoneListView.setVisibility(View.GONE);

	}
	// More than 12 characters means the full 13-character grouped number. Shorter text keeps the
	// login button disabled.
	if (phoneEdit.getText().length() > 12) {
	    phoneValid = true;
	} else {
	    phoneValid = false;
	}
	updateLoginButton();
    }

    /**
     * Runs the action chosen in onClick once the safe check passes: 1 is phone login and 2 is
     * Weibo login. 3 to 5 replace this fragment with another, carrying the flowId shown. Any other
     * index does nothing.
     */
    protected void forwardByAction(int index) {
	Bundle bundle = new Bundle();
	switch (index) {
	case 1:
	    submitLogin();
	    break;
	case 2:
	    // Clearing the bind flag makes WeiboAuthCallback log in with the authorized uid rather
	    // than bind it.
	    weiboBindMode = false;
	    startWeiboAuth();
	    break;
	case 3:
	    ForgetPwdFragment forgetFragment = new ForgetPwdFragment();
	    bundle.putString("flowId", "4");
	    forgetFragment.setArguments(bundle);
	    loginActivity.forwardReplace(forgetFragment);
	    break;
	case 4:
	    SmsCodeFragment smsFragment = new SmsCodeFragment();
	    bundle.putString("flowId", "1");
	    smsFragment.setArguments(bundle);
	    loginActivity.forwardReplace(smsFragment);
	    break;
	case 5:
	    bundle.putString("flowId", "5");
	    ForgetPwdFragment fragment = new ForgetPwdFragment();
	    fragment.setArguments(bundle);

	    loginActivity.forwardReplace(fragment);
	    break;
	}
    }

    /**
     * Receives the Weibo authorization result. The uid is kept in weiboUid; the access token is
     * used only on the login path, while binding sends just the uid.
     */
    class WeiboAuthCallback implements WeiboAuthListener {

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Bundle values) {

	    weiboUid = values.getString("uid");
	    String accessToken = values.getString("access_token");
	    // weiboBindMode is true when authorization began from the bind prompt after a phone login,
	    // and false when it began from the Weibo login action.
	    if (weiboBindMode) {
		loginActivity.showWaitDialog("");
		BindWeiBoRes.bindWeiBo(loginActivity, weiboUid,
			WeiboLoginFragment.class.getName());
	    } else {
		loginWithWeibo(weiboUid, accessToken);
	    }
	}

	@Override
	public void onWeiboException(WeiboException e) {
	    // Errors hide the wait dialog and show the SDK's message as a toast.
	    loginActivity.hideWaitDialog();
	    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG)
		    .show();
	}
    }

    /**
     * Sends the Weibo login request; netFinishOk's WEIBO_LOGIN branch then chooses the next
     * screen.
     */
    public void loginWithWeibo(String uid, String accessToken) {

	loginActivity.showWaitDialog("");
	WeiboLogin.weiboLogin(uid, accessToken, (FragmentActivityBase) getActivity(),
		WeiboLoginFragment.class.getName());
	LogUtil.logVerbose("Test", "loginSina");
    }

    /**
     * The collapse animation is built once and reused. It turns the arrow from 180 to 360 degrees
     * and keeps the end state. It only plays if the list is not already gone, so repeated hides do
     * not replay it.
     */
    public void hidePhoneList() {
	if (collapseAnim == null) {
	    collapseAnim = new RotateAnimation(180, 360,
		    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

	    collapseAnim.setDuration(100);
	    collapseAnim.setRepeatCount(0);
	    collapseAnim.setInterpolator(new AccelerateInterpolator());
	    collapseAnim.setFillAfter(true);
	}

	if (phoneListView.getVisibility() != View.GONE) {
	    phoneEdit.rightIamge.startAnimation(collapseAnim);
	}
	phoneSearch = false;
    }

    /**
     * The expand animation is built once and reused. It turns the arrow from 0 to 180 degrees and
     * keeps that state. It plays only when the list is currently gone.
     */
    public void showPhoneList() {
	if (expandAnim == null) {
	    expandAnim = new RotateAnimation(0, 180,
		    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

	    expandAnim.setDuration(100);
	    expandAnim.setRepeatCount(0);
	    expandAnim.setInterpolator(new AccelerateInterpolator());
	    expandAnim.setFillAfter(true);
	}

	if (phoneListView.getVisibility() == View.GONE) {
	    phoneEdit.rightIamge.startAnimation(expandAnim);
	}
	phoneSearch = true;
    }

    /**
     * Offered after a phone login whose bind value is not "1". Confirming sets weiboBindMode so
     * that the authorized uid is bound. Cancelling only closes the dialog, which cannot be
     * dismissed any other way.
     */
    public void showBindWeiboDialog(Activity activity) {
	CDialog dialog = new CDialog(activity);
	dialog.setBtnOkTxt("确定 ");
	dialog.setBtnCancelTxt("取消 ");
	dialog.setTitle("提示");
	dialog.setMsg("为进一步完善您的账户信息，请绑定您常用微博账号。");
	dialog.setClickDialogListener(new CDialog.ClickDialog() {

	    @Override
	    public void OkClick() {
		weiboBindMode = true;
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
     * Shown when binding fails. Retrying calls startWeiboAuth without touching weiboBindMode,
     * which is still true from the bind prompt, so the next uid is also bound.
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

    /**
     * Gates every click action on an app safety check cached on LoginActivity. With a cached body,
     * error code "1" runs the pending action, and anything else hides the wait dialog and shows a
     * download dialog. With no body it sends one request; the SAFE_CHECK reply stores the body and
     * calls this method again, which then takes the first branch.
     */
    protected void handleSafeCheck() {
	SafeCheckRes.Body safeBody = loginActivity.safeCheckBody;
	if (safeBody != null) {
	    // A body whose checkResult is null is treated as a failed check.
	    if (safeBody.checkResult != null
		    && safeBody.checkResult.errorCode.equals("1")) {
		forwardByAction(pendingActionIndex);
	    } else {
		loginActivity.hideWaitDialog();
		UpdateDialogHelper.showBrokenDownloadDialog(loginActivity);
	    }
	} else {
	    if (!safeCheckSent) {
		safeCheckSent = true;
		loginActivity.showWaitDialog("");
		loginActivity.checkAppSafe(WeiboLoginFragment.class.getName());
	    }
	}
    }

    @Override
    public boolean keyboardVisible() {
	boolean flag = true;

	if (lockOtherStyle != null) {
	    loginActivity.sendNotify();
	    sessionPrefs.setSameAccount("");
	    sessionPrefs.commit();
	} else if (fromSwitchAccount != null) {
	    getActivity().finish();
	} else {
	    flag = super.keyboardVisible();
	}

	return flag;
    }

    @Override
    public void netErr(String operationType, int errcode, String msg) {
	loginActivity.hideWaitDialog();
	super.netErr(operationType, errcode, msg);
    }

    private RotateAnimation collapseAnim;
    private RotateAnimation expandAnim;

    /**
     * Chosen for each authorization: false from forwardByAction case 2, true from the bind prompt.
     */
    private boolean weiboBindMode;

    @Override
    public void netFinishOk(String operationType, BaseRes res) {
	if (RequestInfo.MOBILE_LOGIN.getOperationType().equals(operationType)) {

	    if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
		loginActivity.hideWaitDialog();

		// Stored for the later bind and nickname replies. Head image, member id and Weibo id are
		// written to user prefs before the error code is checked, so they are saved even when the
		// login is refused.
		loginResult = (LoginRes) res;
		final UserPrefs prefs = UserPrefs.getInstance(getActivity());
		prefs.setHeadUrl(loginResult.body.headImgURL);
		prefs.setMemberId(loginResult.body.memberId);
		prefs.setUuid(loginResult.body.wbId);
		prefs.commit();
		// Error code "1" continues the login. It remembers the bind value and Weibo id, and caches
		// the number with its head image so it appears in the drop-down next time.
		if ("1".equals(loginResult.body.checkResult.errorCode)) {
		    bindUid = loginResult.body.bindUid;
		    weiboId = loginResult.body.wbId;

		    PhoneNumCache.instance(getActivity()).savePhoneNum(
			    loginResult.body.mobile,
			    loginResult.body.headImgURL,
			    loginResult.head.serverTime);

		    Intent intent = new Intent();
		    intent.setClass(getActivity(), LockPatternActivity.class);
		    intent.putExtra("serverTime",
			    loginResult.head.serverTime);

		    // When a gesture already exists for this member, the current user is loaded from
		    // UserBaseInfo by the encrypted member id. verifyPassword then decides whether to go
		    // straight to the nickname lookup.
		    if (PasswordEncrypt.gestureIsSetted(loginResult.body.memberId,
			    loginResult.head.serverTime)) {
			UserPrefs up = UserPrefs.getInstance(getActivity());
			up.setCurrent(UserBaseInfo.instance(getActivity())
				.getInfo(PasswordEncrypt
					.encrypt(loginResult.body.memberId)));
			up.commit();
			boolean verify = verifyPassword(PasswordEncrypt
				.encrypt(loginResult.body.memberId));
			// On this path nickNameFlow makes the nickname reply save the name and then finish or
			// navigate. Every branch below returns, so the bind check and the user detail save
			// further down are skipped. The same-account check only clears a marker that names a
			// different user.
			if (!verify) {
			    nickNameFlow = true;
			    NickNameRes.getNickname(loginResult.body.wbId,
				    loginActivity,
				    WeiboLoginFragment.class.getName());

			    String session = up.getCurrent();
			    String same = sessionPrefs.getSameAccount();
			    if (!"".equals(same)) {
				if (!session.equals(same)) {

				    sessionPrefs.setSameAccount("");
				    sessionPrefs.commit();

				    return;
				}
			    }
			    String forgetPwd = UiUtil
				    .nullToEmpty(lockForgetPwd);
			    if ("session_time".equals(forgetPwd)) {
				return;
			    }
			    return;
			} else {
			    // A passing check stores the encrypted member id, clears the reset flag, and falls
			    // through to the bind check.
			    intent.putExtra("isSet", true);
			    intent.putExtra("memId",
				    loginResult.body.memberId);
			    sessionPrefs.setMemberId(PasswordEncrypt
				    .encrypt(loginResult.body.memberId));
			    sessionPrefs.setResetFlag(false);
			    sessionPrefs.commit();
			}
		    } else {
			intent.putExtra("isSet", true);
			intent.putExtra("memId", loginResult.body.memberId);
		    }
		    nickNameFlow = false;
		    // A bind value of "1" requests the nickname with nickNameFlow false, and that reply
		    // opens the lock pattern or the set-nickname screen. Any other value offers the Weibo
		    // bind dialog.
		    String bindType = UiUtil.nullToEmpty(bindUid);
		    if (bindType.equals("1")) {
			loginActivity.showWaitDialog("");
			NickNameRes.getNickname(loginResult.body.wbId,
				loginActivity, WeiboLoginFragment.class.getName());
		    } else {
			UiUtil.clearFlag();
			loginActivity.hideWaitDialog();
			showBindWeiboDialog(loginActivity);
		    }

		    // Name, mobile, head image and encrypted member id are saved whatever the bind value
		    // was.
		    com.valnolor.cpb.user.mode.GetUserInfo.Body info = 
			    new GetUserInfo.Body(
			    loginResult.body.identityCardBindInfo.realName,
			    loginResult.body.mobile, loginResult.body.headImgURL,
			    PasswordEncrypt.encrypt(loginResult.body.memberId));

		    UserDetailInfo.instance(getActivity()).saveInfo(info);
		    return;
		} else if ("3".equals(loginResult.body.checkResult.errorCode)) {
		    CDialog dialog = new CDialog(getActivity());
		    dialog.setBtnOkTxt(getString(R.string.sure));
		    dialog.setBtnCancelTxt(getString(R.string.forgot_password));
		    dialog.setMsg(loginResult.body.checkResult.errorMsg);
		    dialog.setClickDialogListener(new CDialog.ClickDialog() {

			@Override
			public void OkClick() {
			    payPwdEdit.setText("");
			    payPwdEdit.getEditText().requestFocus();
			    UiUtil.showKeyboard(getActivity(),
				    payPwdEdit.editText);
			}

			@Override
			public void CancelClick() {
			    payPwdEdit.setText("");
			    Bundle bundle = new Bundle();
			    bundle.putString("flowId", "5");
			    bundle.putString("forgetPwd",
				    phoneEdit.getText());
			    ForgetPwdFragment fragment = new ForgetPwdFragment();
			    fragment.setArguments(bundle);
			    loginActivity.forwardReplace(fragment);
			}
		    });
		    dialog.show();
		} else {
		    // Any other error code shows the server's message.
		    loginActivity.showNoteDialog(null,
			    loginResult.body.checkResult.errorMsg);
		}
		return;
	    } else {
		loginActivity.hideWaitDialog();
		loginActivity.showNoteDialog(null, res.head.msg);
	    }

	} else if (RequestInfo.WEIBO_LOGIN.getOperationType().equals(operationType)) {
	    // The fragment depends on three values. If active is not "1", flowId is "2". If active and
	    // the member has a set gesture, a yesNo of "0" gives flowId "7", else IdentifyPwdFragment
	    // with "6". Otherwise a yesNo of "1" gives IdentifyCodeFragment with "8" plus an SMS send,
	    // else flowId "3".
	    loginActivity.hideWaitDialog();
	    WeiboLogin weiboRes = (WeiboLogin) res;
	    if (weiboRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
		if ("1".equals(weiboRes.body.active)) {
		    if (weiboRes.body.memberId != null
			    && PasswordEncrypt.gestureIsSetted(
				    weiboRes.body.memberId, weiboRes.head.serverTime)) {
			if ("0".equals(weiboRes.body.mobileBindInfo.yesNo)) {
			    ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
			    Bundle bundle = new Bundle();
			    bundle.putString("flowId", "7");
			    forgetPwdFragment.setArguments(bundle);
			    loginActivity.forwardReplace(forgetPwdFragment);
			} else {
			    IdentifyPwdFragment identifyPwdFragment = new IdentifyPwdFragment();
			    Bundle bundle = new Bundle();
			    bundle.putString("flowId", "6");
			    identifyPwdFragment.setArguments(bundle);
			    loginActivity.forwardReplace(identifyPwdFragment);
			}
		    } else {
			if ("1".equals(weiboRes.body.mobileBindInfo.yesNo)) {
			    LogUtil.logVerbose("Test", "微博已绑定手机号码");
			    IdentifyCodeFragment identifyCodeFragment = new IdentifyCodeFragment();
			    Bundle bundle = new Bundle();
			    bundle.putString("flowId", "8");
			    // The mobile is grouped for display in the bundle, but the SMS request below sends
			    // it unchanged.
			    bundle.putString("mobile",
				    formatPhoneNumber(weiboRes.body.mobileBindInfo.mobile));
			    identifyCodeFragment.setArguments(bundle);
			    loginActivity.forwardReplace(identifyCodeFragment);
			    ResendSmsCode.sendSmsCode("8",
				    weiboRes.body.mobileBindInfo.mobile,
				    (FragmentActivityBase) getActivity(),
				    WeiboLoginFragment.class.getName());
			} else {
			    LogUtil.logVerbose("Test", "微博未绑定手机号码");
			    ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
			    Bundle bundle = new Bundle();
			    bundle.putString("flowId", "3");
			    forgetPwdFragment.setArguments(bundle);
			    loginActivity.forwardReplace(forgetPwdFragment);
			}
		    }
		} else {
		    LogUtil.logVerbose("Test", "微博未激活");
		    ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
		    Bundle bundle = new Bundle();
		    bundle.putString("flowId", "2");
		    forgetPwdFragment.setArguments(bundle);
		    loginActivity.forwardReplace(forgetPwdFragment);
		}
	    } else {
		loginActivity.showNoteDialog(null, res.head.msg);
	    }

	} else if (RequestInfo.GET_SALT.getOperationType().equals(operationType)) {

	    // The salt is sent along with the phone number stripped of spaces and the trimmed
	    // password; the reply returns as MOBILE_LOGIN.
	    if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
		GetSalt getSalt = (GetSalt) res;
		loginActivity.showWaitDialog("");
		LoginRes.mobileLogin(phoneEdit.getText().replaceAll(" ", ""),
			payPwdEdit.getText().trim(), getSalt.body.salt,
			(FragmentActivityBase) getActivity(),
			WeiboLoginFragment.class.getName());
	    } else {
		loginActivity.hideWaitDialog();
		loginActivity.showNoteDialog(null, res.head.msg);
	    }

	} else if (RequestInfo.BINDWEIBO.getOperationType().equals(operationType)) {
	   
	    // On success with error code "1", the back stack is cleared and the set-nickname screen
	    // opens with the bound Weibo id and the member id from loginResult. This reply therefore
	    // needs an earlier successful phone login. A missing body or any other code offers another
	    // account.
	    loginActivity.hideWaitDialog();
	    if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
		BindWeiBoRes bindRes = (BindWeiBoRes) res;
		if (bindRes.body != null) {
		    if (bindRes.body.checkResult.errorCode.equals("1")) {
			loginActivity.removeAll();
			loginActivity
				.forwardAdd(UiUtil.createSetNickNameFragment(true,
					bindRes.body.wbId, loginResult.body.memberId,
					loginResult.head.serverTime));
		    } else {
			showRebindDialog(getActivity());

		    }
		} else {
		    showRebindDialog(getActivity());

		}
	    } else {
		loginActivity.showNoteDialog("", res.head.msg);
	    }
	} else if (RequestInfo.GET_NICK_NAME.getOperationType().equals(operationType)) {

	    loginActivity.hideWaitDialog();
	    if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
		NickNameRes nickRes = (NickNameRes) res;
		// nickNameFlow false: lock pattern with the nickname, or the set-nickname fragment if the nickname
		// is empty. true: store the nickname and leave.
		if (!nickNameFlow) {
		    if (nickRes.body != null
			    && !UiUtil.nullToEmpty(nickRes.body.nickname)
				    .equals("")) {
			UiUtil.startLockPattern(getActivity(), true, weiboId,
				loginResult.body.memberId,
				loginResult.head.serverTime,
				loginResult.body.headImgURL,
				nickRes.body.nickname);
		    } else {
			UiUtil.clearFlag();
			loginActivity.removeAll();
			loginActivity
				.forwardAdd(UiUtil.createSetNickNameFragment(true,
					weiboId, loginResult.body.memberId,
					loginResult.head.serverTime));

		    }
		} else {
		    if (nickRes.body != null) {
			UserPrefs.getInstance(loginActivity).setNickname(
				UiUtil.nullToEmpty(nickRes.body.nickname));
			UserPrefs.getInstance(loginActivity).commit();
		    }
		    String forgetPwd = UiUtil.nullToEmpty(lockForgetPwd);
		    if ("session_time".equals(forgetPwd)) {
			loginActivity.gotoNavigation();

		    } else {
			loginActivity.act_finish(bindUid);
		    }
		}

	    } else {

		// A failed lookup on the lock-pattern path stops with a message. On the nickNameFlow path
		// the login still completes as it would on success, only without storing a name.
		if (!nickNameFlow) {
		    loginActivity.showNoteDialog("", res.head.msg);
		} else {
		    String forgetPwd = UiUtil.nullToEmpty(lockForgetPwd);
		    if ("session_time".equals(forgetPwd)) {
			loginActivity.gotoNavigation();

		    } else {
			loginActivity.act_finish(bindUid);
		    }
		}
	    }

	} else if (RequestInfo.SAFE_CHECK.getOperationType().equals(operationType)) {
	    // The body is cached on LoginActivity before handleSafeCheck is re-entered, so that call
	    // finds it. On failure only the wait dialog is hidden, and the pending action waits for
	    // the next click.
	    if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
		SafeCheckRes safeRes = (SafeCheckRes) res;
		loginActivity.safeCheckBody = safeRes.body;
		handleSafeCheck();
	    } else {
		loginActivity.hideWaitDialog();
	    }

	}

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Passing the result to the SSO handler lets an authorization started in startWeiboAuth reach
	// WeiboAuthCallback. A cancelled result hides the wait dialog, and request code 1 finishes the
	// login with the stored bind value.
	super.onActivityResult(requestCode, resultCode, data);

	LogUtil.logVerbose("Test", "requestCode:" + requestCode + " resultCode:"
		+ resultCode);

	if (ssoHandler != null) {
	    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	if (resultCode == Activity.RESULT_CANCELED) {
	    loginActivity.hideWaitDialog();
	}

	switch (requestCode) {
	case 1:
	    LogUtil.logVerbose("Test", "Login finish");
	    loginActivity.act_finish(bindUid);
	    loginActivity.hideWaitDialog();
	    break;
	}
    }

    @Override
    public void onClick(View v) {
	// Each action button records its action index and resets safeCheckSent, so a fresh check can
	// be sent if none is cached; the action itself runs from handleSafeCheck. Tapping the top area
	// closes the drop-down.
	switch (v.getId()) {
	case R.id.btn_login:
	    UiUtil.hideCustomViewKeyboard(loginActivity, payPwdEdit);
	    pendingActionIndex = 1;
	    safeCheckSent = false;
	    handleSafeCheck();
	    break;
	case R.id.text_other_login_style:
	    pendingActionIndex = 2;
	    safeCheckSent = false;
	    handleSafeCheck();
	    break;
	case R.id.text_forget_pwd:
	    pendingActionIndex = 3;
	    safeCheckSent = false;
	    handleSafeCheck();
	    break;
	case R.id.btn_login_register:

	    pendingActionIndex = 4;
	    safeCheckSent = false;
	    handleSafeCheck();
	    break;
	case R.id.forgot_password:

	    pendingActionIndex = 5;
	    safeCheckSent = false;
	    handleSafeCheck();
	    break;

	case R.id.relative_top_login:
	    hidePhoneList();
	    phoneListView.setVisibility(View.GONE);
	    break;
	default:
	    break;
	}

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	// The view is inflated without being attached; the fragment manager adds it.
	return inflater.inflate(R.layout.login_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// The activity is stored before initViews so every handler wired there can use it; the host
	// must be a LoginActivity.
	loginActivity = (LoginActivity) getActivity();
	initViews(view);
    }

    @Override
    public void resetFocus() {
	// A phone number left in sessionPrefs is used only once: it is cleared, written into the phone
	// field, and the drop-down is hidden. An empty string means no number is waiting.
	pendingPhone = sessionPrefs.getPhoneNum();
	if (!"".equals(pendingPhone)) {
	    sessionPrefs.setPhoneNum("");
	    sessionPrefs.commit();
	    phoneEdit.setText(pendingPhone);
	    phoneListView.setVisibility(View.GONE);
	}

	super.resetFocus();
    }

}
