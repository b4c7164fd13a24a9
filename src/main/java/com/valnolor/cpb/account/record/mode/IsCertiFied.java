/*
 * Models the reply to identity checks and sends three related requests, each naming IsCertiFied as
 * the response type. getIsCertFied asks only whether real-name certification is done. getRealName
 * submits a name, an ID number and several password values. realName submits a name and ID number
 * under a flow id, with the payment password encrypted first. The reply's body may carry
 * identityCardBindInfo with the bound name and card, and checkResult with an error code and
 * message.
 */
package com.valnolor.cpb.account.record.mode;

import android.content.Context;

import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.NetworkRequestManager.Callback;

public class IsCertiFied extends BaseRes implements Serializable {

    private static final long serialVersionUID = 8041058354939256293L;
    public Body body;

    /**
     * Holds the bound identity; yesNo is kept as a String, so callers compare its text rather than
     * a boolean.
     */
    public static class IdentityCardBindInfo implements Serializable {
        private static final long serialVersionUID = -6601339899946997064L;
        public String realName;
        public String yesNo;
        public String identityCard;
    }

    public static class CheckResult implements Serializable {
        private static final long serialVersionUID = -8715501935576379159L;
        public String errorCode;
        public String errorMsg;
    }

    /**
     * Body itself extends BaseRes, so it has whatever BaseRes declares in addition to the two
     * nested objects.
     */
    public static class Body extends BaseRes implements Serializable {

        private static final long serialVersionUID = 7286083818711598752L;
        public IdentityCardBindInfo identityCardBindInfo;
        public CheckResult checkResult;
    }

    /**
     * 是否实名认证
     *
     * @param context  上下文
     * @param callback 网络请求监听
     */
    public static void getIsCertFied(Context context, Callback callback) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        // Only the operation type is added to the map from postParams.
        params.put("operationType",
                RequestInfo.IS_CERTI_FIED.getOperationType());
        nrm.requestTyped(context.getString(R.string.service_platform),
                RequestInfo.IS_CERTI_FIED.getOperationType(), params,
                IsCertiFied.class, null);
    }

    /**
     * 姓名身份证验证
     *
     * @param context  上下文
     * @param callback 网络请求监听
     */
    public static void getRealName(Context context,
                                   String trueName, String certNo, String payPasswd,
                                   String valnoLorPasswd, String aesPayPasswd,
                                   String valnoLorPasswd2, Callback callback) {
        NetworkRequestManager nrm = new NetworkRequestManager(callback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType", RequestInfo.REAL_NAME.getOperationType());

        params.put("trueName", trueName);
        params.put("certNo", certNo);
        params.put("payPasswd", payPasswd);
        params.put("valnoLorPasswd", valnoLorPasswd);
        // valnoLorPasswd2 goes out under a key that does not match its parameter name, and
        // aesPayPasswd is put in last; all six values are put in as given.
        params.put("sinaPayPasswd2", valnoLorPasswd2);
        params.put("aesPayPasswd", aesPayPasswd);

        nrm.requestTyped(context.getString(R.string.service_platform),
                RequestInfo.REAL_NAME.getOperationType(), params,
                IsCertiFied.class, null);
    }

    /**
     * 姓名身份证验证
     *
     * @param flowId        订单号
     * @param password      支付密码
     * @param encryptKey    密钥
     * @param realName      姓名
     * @param identityCard  身份证号码
     * @param nrmcallback   接口监听回调
     * @param fileName      密钥文件名称
     */
    public static void realName(String flowId, String password,
                                String encryptKey, Callback nrmcallback, String realName,
                                String identityCard, String fileName) {
        NetworkRequestManager nrm = new NetworkRequestManager(nrmcallback);
        HashMap<String, String> params = App.instance().postParams();
        params.put("operationType",
                RequestInfo.REAL_NAME_VERIFY.getOperationType());
        params.put("flowId", flowId);

        // The plain password is passed with encryptKey to PasswordEncrypt.checkPasswordEncrypt,
        // and only its result is sent as payPwd.
        params.put("payPwd",PasswordEncrypt.checkPasswordEncrypt(password,encryptKey));
        params.put("realName", realName);
        params.put("identityCard", identityCard);
        // This method takes no Context, so the platform string comes from App.instance(). fileName
        // is passed as the last argument of requestTyped, where the other calls pass null.
        nrm.requestTyped(App.instance().getString(R.string.service_platform),
                RequestInfo.REAL_NAME_VERIFY.getOperationType(), params,
                IsCertiFied.class, fileName);
    }
}
