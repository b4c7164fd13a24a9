/*
 * Real-name verification screen. It receives the current certification state in the "certiFied"
 * extra and either shows the verified name and ID number with the inputs hidden, or leaves the
 * form open. Submitting validates the name, ID number and pay password, then requests a salt. The
 * salt reply triggers IsCertiFied.realName with the password, salt, name and ID. The verification
 * reply replaces certiInfo and redraws the state. Leaving by the title's left button or the back
 * key returns RESULT_OK with certiInfo, so the caller receives the latest state.
 */
package com.valnolor.cpb.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.record.mode.IsCertiFied;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.user.login.mode.GetSalt;

import unnamed.InputValidator;
import unnamed.UiUtil;

public class RealNameActivity extends BaseActivity implements CTitle.TitleClick,View.OnClickListener
{
    private CTitle titleBar;
    
    private CEditText nameInput;
    
    private CEditText idNumberInput;
    
    private CEditText payPasswordInput;
    
    private RelativeLayout revisePasswordLayout;
    
 // 策付宝实名认证和交易密码
    private String realName;
    
    private String idNumber;
    
    //Salt 支付密码
    private String payPassword;
    
    /**
     * May be null when no extra was passed; showRealNameState then changes nothing and the form
     * stays open.
     */
    private IsCertiFied certiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_activity);
        
        nameInput = (CEditText) findViewById(R.id.cEditTextName);
        idNumberInput = (CEditText) findViewById(R.id.inputIdNumber);
        revisePasswordLayout = (RelativeLayout)findViewById(R.id.revisePassword);
        
        certiInfo = (IsCertiFied) getIntent().getSerializableExtra("certiFied");
        payPasswordInput = (CEditText) findViewById(R.id.inputPayPassword);
        
        titleBar = (CTitle) findViewById(R.id.titleL);
        titleBar.setTitleClick(this);
        findViewById(R.id.sureButton).setOnClickListener(this);
        // Runs after every view it hides or fills has been looked up.
        showRealNameState();
    }
    
    /**
     * 显示策付宝实名状态 
     */
    public void showRealNameState()
    { 
        if(certiInfo!=null)
        {
            if(certiInfo.body.checkResult!=null)
            {
                // When checkResult is present, errorCode must be "1" before the verified state can
                // be shown. Any other code, including a null one turned into the empty string,
                // shows errorMsg instead.
                String errorCode = UiUtil.nullToEmpty(certiInfo.body.checkResult.errorCode);
                if(!errorCode.equals("1"))
                {
                    showNoteDialog(null, UiUtil.nullToEmpty(certiInfo.body.checkResult.errorMsg));
                }
                else
                {
                    //显示名字
                    if(certiInfo.body.identityCardBindInfo!=null && 
                            "1".equals(UiUtil.nullToEmpty(certiInfo.body.identityCardBindInfo.yesNo)))
                    {
                        nameInput.setVisibility(View.GONE);
                        idNumberInput.setVisibility(View.GONE);
                        revisePasswordLayout.setVisibility(View.GONE);
                        findViewById(R.id.realNamenote).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.sureRealName)).setText(getString(R.string.sure_real_name)+"  "+
                                certiInfo.body.identityCardBindInfo.realName);
                        
                        ((TextView)findViewById(R.id.idNumber)).setText(getString(R.string.id_number)+
                                "  "+certiInfo.body.identityCardBindInfo.identityCard);    
                        findViewById(R.id.sureButton).setVisibility(View.GONE);
                    }    
                       
                }
            }
            else
            {
                // Without a checkResult, the bind flag alone decides whether the verified state
                // replaces the form.
                if(certiInfo.body.identityCardBindInfo!=null&& "1".equals(UiUtil.nullToEmpty(certiInfo.body.identityCardBindInfo.yesNo)))
                {
                    nameInput.setVisibility(View.GONE);
                    idNumberInput.setVisibility(View.GONE);
                    revisePasswordLayout.setVisibility(View.GONE);
                    findViewById(R.id.realNamenote).setVisibility(View.GONE);
                    ((TextView)findViewById(R.id.sureRealName)).setText(getString(R.string.sure_real_name)+"  "+
                            certiInfo.body.identityCardBindInfo.realName);
                    
                    ((TextView)findViewById(R.id.idNumber)).setText(getString(R.string.id_number)+
                            "  "+certiInfo.body.identityCardBindInfo.identityCard);
                    findViewById(R.id.sureButton).setVisibility(View.GONE);
                } 
            }    
        }   

    }
    
    
    @Override
    public void leftClick(View view)
    {
        Intent i = new Intent();
        i.putExtra("certiFied",certiInfo);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void rightClick(View view)
    {
    }

    @Override
    public void netFinishOk(String requestCode, BaseRes res, String seq)
    {
        
        if(RequestInfo.GET_SALT.getOperationType().equals(requestCode))
        {
            if(res.head.code==NetworkResultInfo.SUCCESS.getValue())
            {
                GetSalt getSalt = (GetSalt) res;
                // The salt reply carries no form data, so the name, ID and password saved in
                // onClick are used here. This activity is the listener, so the verification reply
                // returns to the branch below.
                IsCertiFied.realName("account-01",payPassword,getSalt.body.salt,RealNameActivity.this,realName,idNumber,null);
            }
            else
            {
                // Only a failed salt reply hides the wait dialog here; on success the dialog stays
                // up until the verification reply arrives.
                hideWaitDialog();
                showNoteDialog(null,res.head.msg);
            }
        }
        else if(RequestInfo.REAL_NAME_VERIFY.getOperationType().equals(requestCode))
        {
            if(res.head.code==NetworkResultInfo.SUCCESS.getValue())
            {
                hideWaitDialog();
                certiInfo = (IsCertiFied) res;
                // The new state is redrawn now and is also what leftClick or the back key returns
                // to the caller.
                showRealNameState();
            }
            else
            {
                hideWaitDialog();
                showNoteDialog(null,res.head.msg);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sureButton:
               // Checks stop at the first failure. For example, an invalid name is reported even
               // if the ID number is also empty.
               if(!InputValidator.isValidNickname(nameInput.getText()))
               {
                   showNoteDialog(null,getString(R.string.name_error_please_input_again));
                   break;
               }
               else if("".equals(idNumberInput.getText()))
               {
                   showNoteDialog(null,getString(R.string.enter_id_number));
                   break;
               }
               else if(!InputValidator.isValidIdCard(idNumberInput.getText()))
               {
                   showNoteDialog(null,getString(R.string.enter_your_id_number));
                   break;
               }
               else if("".equals(payPasswordInput.getText()))
               {
                   showNoteDialog(null,getString(R.string.write_pay_password));
                   break;
               }
                // The values are kept in fields because the salt reply handler reads them later to
                // send the verification request.
                realName = nameInput.getText();
                idNumber = idNumberInput.getText();
                showWaitDialog("");
                payPassword = payPasswordInput.getText();
                //交易密码加密
                GetSalt.getSalt(RealNameActivity.this,null);
                
                
                break;
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consume = true;
       
        // Only the first back press returns certiInfo with RESULT_OK and finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            Intent i = new Intent();
            i.putExtra("certiFied",certiInfo);
            setResult(RESULT_OK, i);
            finish();
            consume = true;
        }
        else
        {
            consume = false;
        }
        // consume is true only in the back branch, so other keys and repeated back presses fall
        // through to the base class.
        return consume || super.onKeyDown(keyCode, event);
    }

}
