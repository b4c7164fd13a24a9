/*
 * Account home screen. On creation it shows two progress spinners and fires a balance request and
 * an earnings request, then fills the nickname and account labels from preferences and a cached
 * user record. Replies arrive in netFinishOk, which is keyed by operation type: it hides the
 * matching spinner and either writes the value or shows the server message, and netErr hides the
 * same spinners on failure. Returning from the balance or earnings screen re-runs the matching
 * request according to the "type" extra. onLogout sends a logout request; on success the stored
 * session is cleared and the app returns to login.
 */
package com.valnolor.cpb.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.comm.sqlite.UserDetailInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.more.MoreActivity;
import com.valnolor.cpb.account.record.AccountTradeRecordActivity;
import com.valnolor.cpb.account.record.AuCheckOrdersActivity;
import com.valnolor.cpb.account.record.ObjectionDeclare;
import com.valnolor.cpb.account.record.OfferOrderRecordActivity;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.cpbBalance.CpbBalanceAccount;
import com.valnolor.cpb.cpbBalance.CpbBalanceAccountRes;
import com.valnolor.cpb.cpbEarnings.AccountInfoRes;
import com.valnolor.cpb.cpbEarnings.CpbEarnings;
import com.valnolor.cpb.user.login.LoginActivity;
import com.valnolor.cpb.user.login.mode.GetCPBLoginRes;
import com.valnolor.cpb.user.mode.GetUserInfo;

import unnamed.StatisticsUtil;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * 我的账户首页
 */
public class MyAccountActivity extends BaseActivity
{
    /**
     * Preference store bound to the base context; the logout branch takes its own instance from
     * the application context instead of using this field.
     */
    public UserPrefs userStore;

    private TextView nicknameView;

    private TextView accountView;

    private TextView balanceView;

    public static Bitmap avatarBitmap = null;

    private ImageView headView;

    private TextView incomeView;

    /**
     * 策付宝收益
     */
    private String profitAmount = "";

    private String mobile;

    /**
     * Follows the same rule as profitAmount: a failed balance reply re-shows the last value, or
     * the empty string if none was received.
     */
    private String availableBalance = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {   
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_activity);
        // Both spinners are shown before their requests go out; each is hidden only by its own
        // reply in netFinishOk, by netErr, or by a cancelled result in onActivityResult.
        findViewById(R.id.progresssid).setVisibility(View.VISIBLE);
        findViewById(R.id.cpbBalance_Progresss).setVisibility(View.VISIBLE);
        // Both requests pass this activity as the listener, so their replies come back to
        // netFinishOk and netErr below.
        CpbBalanceAccountRes.balanceSelect(getApplicationContext(), this);
        AccountInfoRes.accountInfo(MyAccountActivity.this, MyAccountActivity.this);
        
        try{
            // The current user key is cut to its first 160 characters and used to look up the
            // cached user record. Any exception from this lookup is caught and ignored, which
            // leaves mobile at null.
            GetUserInfo.Body user = UserDetailInfo.instance(this).getInfo(
                UserPrefs.getInstance(this).getCurrent().substring(0, 160));
            if(null!=user){
                mobile = user.mobile;
            }
        }catch(Exception e){
            
        }
        
        userStore = UserPrefs.getInstance(getBaseContext());

        nicknameView = (TextView) findViewById(R.id.nickname);
        nicknameView.setText(getString(R.string.nickname) + userStore.getNickname());

        accountView = (TextView) findViewById(R.id.account);
        accountView.setText(getString(R.string.account) + mobile);
        
        balanceView = (TextView) findViewById(R.id.cpbBalance);

        incomeView = (TextView) findViewById(R.id.cpbIncome);

        headView = (ImageView) findViewById(R.id.userHead);
        // The avatar is loaded into the ImageView by the shared helper, not from avatarBitmap.
        UiUtil.loadUserHead(headView);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        // Only RESULT_OK with data triggers a refresh; any other outcome hides both spinners. For
        // example, type "1" refreshes earnings and type "2" refreshes balance. A result with no
        // type refreshes the balance without showing its spinner.
        if (resultCode == RESULT_OK && data != null)
        {
            if (data.getExtras() != null && data.getExtras().getString("type") != null)
            {
                String type = data.getExtras().getString("type");
                if (type.equals("1"))
                {
                    // 策付宝收益
                    incomeView.setText("");
                    findViewById(R.id.progresssid).setVisibility(View.VISIBLE);
                    AccountInfoRes.accountInfo(this.getApplicationContext(), this);
                }
                else if (type.equals("2"))
                {
                    balanceView.setText("");
                    findViewById(R.id.cpbBalance_Progresss).setVisibility(View.VISIBLE);
                    CpbBalanceAccountRes.balanceSelect(this.getApplicationContext(), this);
                }
            }
            else
            {
                // 策付宝余额
                balanceView.setText("");
                CpbBalanceAccountRes.balanceSelect(this.getApplicationContext(), this);
            }
        }
        else
        {
            // A cancelled or empty result hides both spinners, even if one of the startup requests
            // has not yet replied.
            findViewById(R.id.progresssid).setVisibility(View.GONE);
            findViewById(R.id.cpbBalance_Progresss).setVisibility(View.GONE);

        }
    };

    @Override
    public void netFinishOk(String requestCode, BaseRes res, String seq)
    {
        // The earnings and logout checks form one if/else chain, while the balance check below is
        // a separate if; it is still evaluated after either of those branches runs.
        if (RequestInfo.ACCOUNTINFO.getOperationType().equals(requestCode))
        {
            findViewById(R.id.progresssid).setVisibility(View.GONE);
            // The earnings request is parsed as AccountInfoRes, so the cast only holds inside this
            // branch.
            AccountInfoRes res1 = (AccountInfoRes) res;
            if (res1.head.code == NetworkResultInfo.SUCCESS.getValue())
            {
                profitAmount = res1.body.profitAmount;
                incomeView.setText(profitAmount);
            }
            else
            {
                incomeView.setText(profitAmount);
                showNoteDialog(null, res1.head.msg);
            }
        }
        else if (RequestInfo.LOG_OUT.getOperationType().equals(requestCode))
        {
            hideWaitDialog();
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue())
            {
                // The session and current user are cleared and committed before the login screen
                // starts, so the stored state already reads as logged out.
                UserPrefs userStore = UserPrefs.getInstance(getApplicationContext());
                userStore.setSession("");
                userStore.setCurrent("");
                userStore.commit();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("FLAG_", "FLAG_ACTIVITY_CLEAR_TOP");
                // CLEAR_TOP removes any activities above an existing LoginActivity in the task;
                // the extra carries the same flag name as a plain string for the login screen to
                // read.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            else
            {
                showNoteDialog(null, res.head.msg);
            }
        }
        if (RequestInfo.BALANCE.getOperationType().equals(requestCode))
        {
            findViewById(R.id.cpbBalance_Progresss).setVisibility(View.GONE);
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue())
            {
                CpbBalanceAccountRes balanceRes = (CpbBalanceAccountRes) res;
                availableBalance = balanceRes.body.availableBalance;
                // nullToEmpty keeps a missing balance from being shown as the text null.
                balanceView.setText(UiUtil.nullToEmpty(availableBalance));
            }
            else
            {
                // This is the only balance path that dismisses the wait dialog.
                hideWaitDialog();
                balanceView.setText(availableBalance);
                showNoteDialog(null, res.head.msg);
            }
        }
    }

    /**
     * 策付宝余额
     * 
     * @param view
     */
    public void onCpbBalance(View view)
    {
        // Both the balance and earnings screens use request code 0; onActivityResult tells them
        // apart by the "type" extra, not by the code.
        startActivityForResult(new Intent(this, CpbBalanceAccount.class), 0);
    }

    /**
     * 策付宝收益
     * 
     * @param view
     */
    public void onCpbIncome(View view)
    {
        startActivityForResult(new Intent(this, CpbEarnings.class), 0);
    }

    /**
     * 更多
     * 
     * @param view
     */
    public void onMore(View view)
    {
        StatisticsUtil.trackEvent(this, "CPB_ACCOUNT_MORE");
        startActivity(new Intent(this, MoreActivity.class));
    }

    /**
     * 账户明细
     * 
     * @param view
     */
    public void onAccountInfo(View view)
    {
        startActivity(new Intent(this, MyAccountDetaileActivity.class));
    }

    /**
     * 账户交易记录
     * 
     * @param view
     */
    public void onAccountTrade(View view)
    {
        StatisticsUtil.trackEvent(this, "CPB_TRADE_ACCOUNT_RDCORD");
        Intent account = new Intent(this, AccountTradeRecordActivity.class);
        startActivity(account);
    }

    /**
     * 委托订单记录
     * 
     * @param view
     */
    public void onOfferOrder(View view)
    {
        // Uses the same event name as onSilverOfferOrder, so taps on the two buttons are counted
        // under one key.
        StatisticsUtil.trackEvent(this, "CPB_TRADE_ORDER_RECORD");
        Intent account = new Intent(this, AuCheckOrdersActivity.class);
        startActivity(account);
    }

    /**
     * 订单记录
     * 
     * @param view
     */
    public void onSilverOfferOrder(View view)
    {       
        StatisticsUtil.trackEvent(this, "CPB_TRADE_ORDER_RECORD");
        Intent account = new Intent(this, OfferOrderRecordActivity.class);
        startActivity(account);
    }

    /**
     * 异议申报
     * 
     * @param view
     */
    public void objectionToDeclare(View view)
    {
        Intent objection = new Intent(this, ObjectionDeclare.class);
        startActivity(objection);
    }

    /**
     * 登出
     * 
     * @param view
     */
    public void onLogout(View view)
    {
        // The wait dialog stays up until the logout reply arrives in netFinishOk, where it is
        // hidden on both success and failure.
        showWaitDialog("");
        GetCPBLoginRes.getLogOut(this, this);
    }

    /**
     * 请求服务器异常处理
     * 
     * @param requestCode
     *            请求码
     * @param error
     *            服务器异常代码
     */
    @Override
    public void netErr(String requestCode, int error, String msg)
    {
        // Each spinner is hidden only for its own request code, and the base class then handles
        // the error for every request.
        if (RequestInfo.ACCOUNTINFO.getOperationType().equals(requestCode))
        {
            findViewById(R.id.progresssid).setVisibility(View.GONE);
        }
        if (RequestInfo.BALANCE.getOperationType().equals(requestCode))
        {
            findViewById(R.id.cpbBalance_Progresss).setVisibility(View.GONE);
        }
        super.netErr(requestCode, error, msg);
    }

}
