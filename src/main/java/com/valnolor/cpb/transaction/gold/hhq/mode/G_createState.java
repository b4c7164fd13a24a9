/*
 * Response model and request helper for checking how one order's creation is going. gCreateState
 * sends an orderNo, and Body reports the creation state, the counts of successful, failed and
 * pending creations, and the progress, all as ints.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;
import unnamed.UserPrefs;

/**
 * 现货交易 新单创建结果
 *
 */
public class G_createState extends BaseRes {

    private static final long serialVersionUID = 6395086645313912536L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -2470832898231641000L;
        /** 创建结果 */
        public int createState;
        /** 创建成功数量 */
        public int successNumber;
        /**
         * 创建失败数量
         */
        public int failedNumber;
        /**
         * 创建中数量
         */
        public int waitNumber;
        /**
         * 创建进度
         */
        public int createProcess;
    }

    /**
     * 判断新单创建结果
     */
    public static void gCreateState(Context context, String orderNo, NetworkRequestManager.Callback cd,
            String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);
        // 接口类型
        String interface_type = UserPrefs.getInstance(context).getProductType();
        parms.put("interfaceType",interface_type);
        parms.put("orderNo", orderNo);
        nrm.requestTyped(context.getString(R.string.service_platform), operationType, parms,
                G_createState.class, null);
    }

}
