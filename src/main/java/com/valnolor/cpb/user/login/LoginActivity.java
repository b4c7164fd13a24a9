/*
 * Hosts the login flow's fragments and acts as the network callback for them. onCreate starts a
 * safe check and a version check, then picks one starting fragment from the intent extras and adds
 * it with forwardAdd. Network replies and errors arrive with a tag. The activity handles
 * version-check replies and untagged safe-check replies itself, then passes each reply to the
 * fragment found under that tag. Activity results go only to the fragment on top of the back
 * stack. act_finish either opens NavigationActivity or returns the bound uid to the caller,
 * depending on whether the FLAG_ extra was present.
 */
package com.valnolor.cpb.user.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.PhoneNumCache;
import com.valnolor.cpb.JniEncrypt;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.CEditText;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.transaction.NavigationActivity;
import com.valnolor.cpb.user.login.mode.SafeCheckRes;
import com.valnolor.cpb.user.login.mode.VersionCheckingRes;

import unnamed.ForgetPwdFragment;
import unnamed.LogUtil;
import unnamed.SwitchAccountFragment;
import unnamed.UiUtil;
import unnamed.UpdateDialogHelper;
import unnamed.WeiboLoginFragment;

/**
 * 登陆Activity
 *
 */
public class LoginActivity extends FragmentActivityBase {
    public SafeCheckRes.Body safeCheckBody;
    /**
     * Edit text from the latest showNoteDialog call; the OK listener reads this field when
     * clicked, not the value it had when the dialog was built.
     */
    private CEditText noteEditText;
    /**
     * Assigned only on the onCreate branches that start WeiboLoginFragment.
     */
    private WeiboLoginFragment loginFragment;
    private FragmentManager fragmentManager;
    /**
     * Value of the FLAG_ extra; act_finish opens NavigationActivity when it is non-null and
     * returns a result to the caller when it is null.
     */
    private String flag = null;
    /**
     * Value of the setpassword extra: "SwitchAccountFragment" selects that fragment, and any other
     * non-null value selects WeiboLoginFragment.
     */
    private String setPasswordFlag = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logVerbose("Test", "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Forwards only to the topmost fragment, looked up with the back-stack entry's name as its
        // tag; with an empty back stack the result is only logged.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            int index = fragmentManager.getBackStackEntryCount() - 1;
            FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(index);
            LogUtil.logVerbose(backEntry.getName(), backEntry.getName());
            FragmentBase fragment = (FragmentBase) fragmentManager.findFragmentByTag(backEntry.getName());
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean isFlowSwitch() {
        return false;
    }

    /**
     * CLEAR_TOP closes any activities above an existing NavigationActivity in the task, and
     * finish() also removes this login screen.
     */
    public void gotoNavigation() {
        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests go out with a null tag, so netFinishOk treats the safe-check reply as this
        // activity's own; the version-check reply is handled whatever its tag.
        checkAppSafe(null);
        VersionCheckingRes.versionCheckingRq(this,
                this, null);
        Intent intent = getIntent();
        String forgetPwd = intent.getStringExtra("forgetPwd");
        String lockOtherStyle = intent.getStringExtra("lockOtherStyle");
        String lockForgetPwd = intent.getStringExtra("lockForgetPwd");
        flag = intent.getStringExtra("FLAG_");
        setPasswordFlag = intent.getStringExtra("setpassword");
        // Must be set here, before any result or back-stack lookup in onActivityResult uses it.
        fragmentManager = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        // Extras are tested in a fixed order: lockForgetPwd, forgetPwd, setpassword, then cached
        // phone numbers, and the first match picks the fragment. For example, lockForgetPwd null
        // and forgetPwd "x" gives ForgetPwdFragment with flowId "5", even when phones are cached.
        if (lockForgetPwd != null) {
            SwitchAccountFragment switchAccountFragment = new SwitchAccountFragment();
            // The first cached phone is added only when the cache is non-empty; otherwise the
            // bundle carries no phoneNum.
            if (PhoneNumCache.instance(LoginActivity.this).getAllPhones().size() > 0) {
                bundle.putString("phoneNum", PhoneNumCache.instance(LoginActivity.this).getAllPhones().get(0));
            }
            bundle.putString("lockForgetPwd", lockForgetPwd);
            switchAccountFragment.setArguments(bundle);
            forwardAdd(switchAccountFragment);
        } else if (forgetPwd != null) {
            bundle.putString("flowId", "5");
            bundle.putString("forgetPwd", forgetPwd);
            ForgetPwdFragment forgetPwdFragment = new ForgetPwdFragment();
            forgetPwdFragment.setArguments(bundle);
            forwardAdd(forgetPwdFragment);
        } else if (setPasswordFlag != null) {
            // Exact, case-sensitive match; any other value falls to the WeiboLoginFragment branch,
            // which also forwards the phoneNum extra.
            if (setPasswordFlag.equals("SwitchAccountFragment")) {
                SwitchAccountFragment switchAccountFragment = new SwitchAccountFragment();
                bundle.putString("phoneNum", intent.getStringExtra("phoneNum"));
                switchAccountFragment.setArguments(bundle);
                forwardAdd(switchAccountFragment);
            } else {
                loginFragment = new WeiboLoginFragment();
                bundle.putString("lockOtherStyle", lockOtherStyle);
                bundle.putString("lockForgetPwd", lockForgetPwd);
                bundle.putString("phoneNum", intent.getStringExtra("phoneNum"));
                loginFragment.setArguments(bundle);
                forwardAdd(loginFragment);
            }
        } else if (PhoneNumCache.instance(this).getAllPhones().size() > 0 && lockOtherStyle == null && setPasswordFlag == null) {
            SwitchAccountFragment switchAccountFragment = new SwitchAccountFragment();
            bundle.putString("phoneNum", PhoneNumCache.instance(LoginActivity.this).getAllPhones().get(0));
            switchAccountFragment.setArguments(bundle);
            forwardAdd(switchAccountFragment);

        } else {
            // Fallback when no phone is cached or lockOtherStyle is present; lockForgetPwd is
            // always null here because its branch is tested first.
            loginFragment = new WeiboLoginFragment();
            bundle.putString("lockOtherStyle", lockOtherStyle);
            bundle.putString("lockForgetPwd", lockForgetPwd);
            loginFragment.setArguments(bundle);
            forwardAdd(loginFragment);
        }
    }

    /**
     * The app-safe code is the JNI check result with the version string resource appended. The tag
     * is passed through so netFinishOk can tell a check started here (null or empty tag) from one
     * started for a fragment.
     */
    public void checkAppSafe(String tag) {
        SafeCheckRes.getsafeCheck(this, JniEncrypt.a().jniCheckAPP(this) + getString(R.string.version), tag);
    }

    @Override
    public void showNoteDialog(String title, String msg, CEditText editText) {
        noteEditText = editText;
        CDialog cd = new CDialog(this);
        cd.setTitle(title);
        cd.setMsg(msg);
        cd.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                // Clears the rejected input, refocuses it and asks for the soft keyboard so the
                // user can type again at once.
                noteEditText.setText("");
                noteEditText.getEditText().requestFocus();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's current state, so this shows the keyboard
                // only if it is hidden at that moment.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            @Override
            public void CancelClick() {
            }
        });
        cd.show();
    }

    @Override
    public void netFinishOk(String operationType, BaseRes ret, String tag) {
        // A successful version-check reply with a body shows the update dialog and stores
        // newestVersion in UiUtil.pendingText.
        if (RequestInfo.VERSIONCHECK.getOperationType().equals(operationType) && ret.head.code == NetworkResultInfo.SUCCESS.getValue()) {
            VersionCheckingRes.Body body = ((VersionCheckingRes) ret).body;
            if (body != null) {
                UiUtil.showUpdateDialog(this, body);
                UiUtil.pendingText = body.newestVersion;
            }
        }
        // 仅处理本Activity发起的安全检查（tag为空）
        if (UiUtil.nullToEmpty(tag).equals("") && RequestInfo.SAFE_CHECK.getOperationType().equals(operationType) && ret.head.code == NetworkResultInfo.SUCCESS.getValue()) {
            SafeCheckRes mainSafe = (SafeCheckRes) ret;
            // errorCode "1" counts as a pass; any other code shows the broken-download dialog, and
            // a missing checkResult shows nothing.
            if (mainSafe != null && mainSafe.body.checkResult != null && !mainSafe.body.checkResult.errorCode.equals("1")) {
                UpdateDialogHelper.showBrokenDownloadDialog(this);
            }
        }
        // Every reply, including the two handled above, is then offered to the fragment registered
        // under the tag, if one is found.
        FragmentBase fb = (FragmentBase) findFragment(tag);
        if (fb != null) {
            fb.netFinishOk(operationType, ret);
        }
    }

    /**
     * 登录结束：跳转到导航页，或带回绑定的uid
     *
     * @param uid 绑定的uid
     */
    @Override
    public void act_finish(String uid) {
        // With FLAG_ present the flow continues to NavigationActivity, as in gotoNavigation;
        // without it the caller receives RESULT_OK and the uid as bindUid.
        if (flag != null) {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Intent backData = new Intent();
            backData.putExtra("bindUid", uid);
            this.setResult(RESULT_OK, backData);
            finish();
        }
    }

    /**
     * Session timeouts are ignored on this screen.
     */
    @Override
    public void sessionTimeout(String operationType, String msg) {

    }

    @Override
    public void netErr(String msg, int statusCode, String operationType, String tag) {
        // The fragment is told first, then the base class handles the same error.
        FragmentBase fb = (FragmentBase) findFragment(tag);
        if (fb != null) {
            fb.netErr(operationType, statusCode, msg);
        }
        super.netErr(msg, statusCode, operationType, tag);
    }
}
