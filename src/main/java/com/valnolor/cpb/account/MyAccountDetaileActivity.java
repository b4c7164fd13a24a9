/*
 * Account detail screen that also hosts fragment flows. It first fills nickname, account and phone
 * from preferences and the cached user record, then refreshes them, together with the real name,
 * from a member-info request sent in onCreate. In netFinishOk, certification and member-info
 * replies update certiInfo and the labels. Any other successful reply goes to the fragment whose
 * tag equals seq, or to the GestureSettings controller if no such fragment exists. The real-name
 * button hands certiInfo to RealNameActivity and reads back the returned copy. Back presses unwind
 * the fragment back stack before the activity finishes.
 */
package com.valnolor.cpb.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.IsCertiFied;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.safety.mode.MemberInfo;
import com.valnolor.cpb.user.mode.GetUserInfo;

import unnamed.ForgetPwdFragment;
import unnamed.GestureSettings;
import unnamed.LogUtil;
import unnamed.UiUtil;
import unnamed.UserPrefs;

public class MyAccountDetaileActivity extends FragmentActivityBase
{
    private TextView nicknameView;

    private TextView accountView;

    private TextView phoneView;

    private TextView realNameView;

    private ImageView headView;

    GestureSettings   flowController;  
    ForgetPwdFragment        revisePasswordFragment;

    private UserPrefs       userStore;
 
    private FragmentManager   fragmentManager;                //fragment管理

    private String            nickname;

    private String            identityBindFlag;

    private String            mobile;

    private final int         flowId = 1;
    /**
     * Holds the certification state. It is built from member info or a certification reply, passed
     * to RealNameActivity, and replaced by whatever that screen returns.
     */
    private IsCertiFied       certiInfo;

    @Override
    public boolean isFlowSwitch()
    {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_detail_activity);
        // Replaces the container's layout id with android.R.id.primary; after this call, a lookup
        // by R.id.relativeLayout no longer finds it.
        findViewById(R.id.relativeLayout).setId(android.R.id.primary);
        fragmentManager = getSupportFragmentManager();
        userStore = UserPrefs.getInstance(getBaseContext());
        
        try{
            // Uses the same lookup as the account home screen: the key is cut to 160 characters,
            // and any exception is ignored, leaving mobile null.
            GetUserInfo.Body user = UserDetailInfo.instance(this).getInfo(
                UserPrefs.getInstance(this).getCurrent().substring(0, 160));
            if(null!=user){
                mobile = user.mobile;
            }
        }catch(Exception e){
            
        }
        nickname = userStore.getNickname();
        
        nicknameView = (TextView) findViewById(R.id.nickname);

        accountView = (TextView) findViewById(R.id.account);

        headView = (ImageView) findViewById(R.id.userHead);

        phoneView = (TextView) findViewById(R.id.phoneNumber);
        // Shows the cached mobile until the member-info reply replaces it with the server's bound
        // number.
        phoneView.setText(mobile);

        realNameView = (TextView) findViewById(R.id.nameReal);

        UiUtil.loadUserHead(headView);
        findViewById(R.id.loginTimeLayout).setVisibility(View.GONE);
        nicknameView.setText(getString(R.string.nickname) + nickname);
        accountView.setText(getString(R.string.account) + mobile);
        
       
        // The controller is created and set up before any request is sent, because netFinishOk,
        // netErr and onActivityResult all call into it.
        flowController = new GestureSettings(this);
        flowController.setup();
        // The dialog is dismissed at the top of netFinishOk, whichever reply arrives.
        showWaitDialog("");
        MemberInfo.getMemberInfo(this, null);
    }
    
    public void resetpassword(View view)
    {

        Bundle extras = new Bundle();
        extras.putString("flowId", "5");
        
        revisePasswordFragment = new ForgetPwdFragment();
        revisePasswordFragment.setArguments(extras);
        // The fragment receives its flow id through its arguments and is added through the base
        // class's forwardAdd.
        forwardAdd(revisePasswordFragment);
    }   
    public void revisePassword(View view)
    {
        Intent payPasswordIntent = new Intent(this, RevisePayPasswordActivity.class);
        startActivity(payPasswordIntent);
    }

    public void realName(View view)
    {
        Intent realName = new Intent(this, RealNameActivity.class);
        realName.putExtra("certiFied", certiInfo);
        // Request code 1 routes the result to case 1 of onActivityResult; every other code goes to
        // fragments or the controller.
        startActivityForResult(realName, 1);
    }

    @Override
    public void netFinishOk(String requestCode, BaseRes res, String seq)
    {
        // Every reply dismisses the wait dialog first, so the later call in the member-info branch
        // has no further effect.
        hideWaitDialog();
        if(RequestInfo.IS_CERTI_FIED.getOperationType().equals(requestCode))
        {
            if(res.head.code == NetworkResultInfo.SUCCESS.getValue())
            {
                certiInfo = (IsCertiFied) res;
                // The real-name label changes only when the bind info exists and yesNo is "1";
                // otherwise it keeps its current text.
                if(certiInfo.body.identityCardBindInfo!=null && "1".equals(certiInfo.body.identityCardBindInfo.yesNo))
                {
                    realNameView.setText(certiInfo.body.identityCardBindInfo.realName);
                }
                
            }
        }else if (RequestInfo.GET_MEMBER_INFO.getOperationType().equals(requestCode))
        {
            hideWaitDialog();
            if (NetworkResultInfo.SUCCESS.getValue() == res.head.code)
            {
                MemberInfo minfo = (MemberInfo) res;

                identityBindFlag = minfo.body.identityCardBindInfo.yesNo;
                nicknameView.setText(getString(R.string.nickname) + minfo.body.nickname);
                accountView.setText(getString(R.string.account) + mobile);
                // Member info is copied into a new IsCertiFied, so RealNameActivity receives the
                // same shape that a certification reply has, including yesNo, realName and
                // identityCard.
                certiInfo = new IsCertiFied();
                certiInfo.body = new IsCertiFied.Body();
                certiInfo.body.identityCardBindInfo = new IsCertiFied.IdentityCardBindInfo();
                certiInfo.body.identityCardBindInfo.yesNo = identityBindFlag;
                certiInfo.body.identityCardBindInfo.realName = minfo.body.identityCardBindInfo.realName;
                certiInfo.body.identityCardBindInfo.identityCard = minfo.body.identityCardBindInfo.identityCard;
                // The server's bound mobile overwrites the cached value, and the phone label below
                // then shows it.
                this.mobile = minfo.body.mobileBindInfo.mobile;
                                
                // 手机号码
                phoneView.setText(mobile);
                //真实姓名
                if("1".equals(certiInfo.body.identityCardBindInfo.yesNo))
                {
                    realNameView.setText(certiInfo.body.identityCardBindInfo.realName);
                }
            }
            else
            {
                showNoteDialog(null, res.head.msg);
            }
        }
        else
        {
            if(NetworkResultInfo.SUCCESS.getValue() == res.head.code)
            {
                // seq is used as a fragment tag: a reply whose seq matches a fragment goes to that
                // fragment, and any other reply goes to the gesture controller.
                FragmentBase targetFragment = (FragmentBase) findFragment(seq);
                if (targetFragment != null)
                {
                    targetFragment.netFinishOk(requestCode, res);
                }
                else
                {
                    flowController.handleResponse(requestCode, res, seq);
                }
            }
            else
            {
                showNoteDialog(null, res.head.msg);
            }
        }
    }

    @Override
    public void netErr(String requestCode, int error, String msg)
    {
        // The controller is told of every error, whatever the request, before the base class
        // handles it.
        flowController.onSettingResult(requestCode, error, msg);
        
        super.netErr(requestCode, error, msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {    
        // 根据上面发送过去的请求码来区别
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1:
                if (resultCode == RESULT_OK && data != null)
                {
                    // The returned copy always replaces certiInfo, because RealNameActivity sends
                    // it back on both of its exits, even when nothing changed.
                    certiInfo = (IsCertiFied) data.getSerializableExtra("certiFied");
                    if(certiInfo!=null && certiInfo.body.identityCardBindInfo!=null)
                    {
                        identityBindFlag = certiInfo.body.identityCardBindInfo.yesNo;
                        // The label updates only when yesNo is "1" and the real name is non-empty;
                        // a null flag becomes the empty string and fails the check.
                        if ("1".equals(UiUtil.nullToEmpty(identityBindFlag)))
                        {
                            if (certiInfo.body.identityCardBindInfo.realName != null
                                && !certiInfo.body.identityCardBindInfo.realName.equals(""))
                            {
                                realNameView.setText(certiInfo.body.identityCardBindInfo.realName);
                            }
                        }
                    }                    
                }
                
                break;
            
            default:
                // The top fragment is the last back-stack entry, found by using its name as the
                // tag. For example, with 3 entries the entry at index 2 gets the result. With an
                // empty stack, the controller handles it instead.
                int count =  fragmentManager.getBackStackEntryCount();
                if (count > 0)
                {    
                    FragmentManager.BackStackEntry topBackEntry = fragmentManager
                            .getBackStackEntryAt(count - 1);
                    LogUtil.logVerbose(topBackEntry.getName(), topBackEntry.getName());
                    FragmentBase fragment = (FragmentBase)fragmentManager.
                            findFragmentByTag(topBackEntry.getName());
                    fragment.onActivityResult(requestCode, resultCode, data);

                }
                else
                {
                    flowController.handleActivityResult(requestCode, resultCode, data);
                }
                        
                break;
        }
    }
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consume = true;
        // Runs on every key press, back or not, before any other handling.
        App.instance().LockStartTime();
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // While the keyboard is visible, back is consumed and nothing is removed.
            if (isKeyboardVisible())
            {
                consume = true;
            }
            else
            {
                int count = fragmentManager.getBackStackEntryCount();
                // With no fragments the activity finishes. With exactly one, all are removed and
                // false is returned, so the event is not consumed. With more, only the top entry
                // is removed by its name; for example, 3 entries become 2.
                if (count < 1)
                {
                    // 没有fragment,则销毁页面
                    finish();
                    consume = true;
                }
                else if (count == 1)
                {                
                   removeAll();
                   consume = false;
                }
                else
                {
                    FragmentManager.BackStackEntry topBackEntry = fragmentManager
                            .getBackStackEntryAt(count - 1);
                    remove(topBackEntry.getName());
                    consume = true;
                }
               
                
            }
        }
        else if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            // Keys other than back go to the base class; a repeated back press skips both branches
            // and returns the initial true.
            return super.onKeyDown(keyCode, event);
        }
        // Repeated back presses are reported as consumed as well.
        return consume;
    }  
}
