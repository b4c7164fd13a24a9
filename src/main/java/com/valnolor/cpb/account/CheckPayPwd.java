/*
 * Builds and sends the pay-password check request, and also serves as the type its reply is parsed
 * into. checkPayPwd starts from the app-wide POST parameter map and adds the operation type and
 * flow id. It turns the plain password and salt into ciphertext and hands the map to a
 * NetworkRequestManager bound to the caller's callback. The reply carries the BaseRes head and a
 * body whose checkResult holds the server's error code and message.
 */
package com.valnolor.cpb.account;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 校验支付密码
 */
public class CheckPayPwd extends BaseRes
{
    private static final long serialVersionUID = -2846679618614172107L;
	/**
     * body
     */
    public Body body;

    /**
     * 子正文元素
     */
    public static class Body implements Serializable
    {
        private static final long serialVersionUID = -6414073795578629135L;
        
        /**
         * 校验结果
         */
        public CheckResult checkResult;
    }
    
    /**
     * 校验结果
     */
    public static class CheckResult implements Serializable
    {
        private static final long serialVersionUID = -8715501935576379159L;

        /** 
         * errorCode 错误代码
         */
        public String errorCode;

        /** 
         * errorMsg 错误信息
         */
        public String errorMsg;
    }
    
    /**
     * 校验支付密码
     *  
     * @param flowId 流程号
     * @param payPwd 支付密码
     * @param salt Salt值
     * @param callback 回调
     * @param seq
     *            报文流水号
     */
    public static void checkPayPwd(String flowId, String payPwd, String salt, NetworkRequestManager.Callback callback,
        String seq)
    {
        // A new manager is created for each call, so each request reports only to the callback
        // passed in here.
        NetworkRequestManager manager = new NetworkRequestManager(callback);
        HashMap<String, String> map =App.instance().postParams();
        map.put("operationType", RequestInfo.CHECK_PAYPWD.getOperationType());
        map.put("flowId", flowId);
        
        // 密码转密文
        String encryptPasswordStr = PasswordEncrypt.checkPasswordEncrypt(payPwd, salt);
        // Only the value derived from the password and salt goes into the map, never payPwd
        // itself.
        map.put("payPwd", encryptPasswordStr);
        
        // The same operation type is sent both as a parameter and as the request code, and the
        // reply is parsed into CheckPayPwd; seq is passed along unchanged.
        manager.requestTyped(App.instance().getString(R.string.service_platform),
            RequestInfo.CHECK_PAYPWD.getOperationType(), map, CheckPayPwd.class, seq);
    }
}
