/*
 * Response model and request helper for trading hours. workDay adds only the operation type to the
 * shared post parameters, and Body returns the start, end and expiry times as longs.
 */
package com.valnolor.cpb.transaction.gold.hhq.mode;

import android.content.Context;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequestManager;

/**
 * 现货交易 交易时间
 *
 */
public class WorkDay extends BaseRes {

    private static final long serialVersionUID = 2525178257484059606L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = -1772139359070062736L;
        public long start_time;
        public long end_time;
        public long expire_time;
    }

    public static void workDay(Context context, NetworkRequestManager.Callback cd, String operationType) {
        NetworkRequestManager nrm = new NetworkRequestManager(cd);
        HashMap<String, String> parms = App.instance().postParams();
        parms.put("operationType", operationType);

        nrm.requestTyped(context.getString(R.string.service_platform), operationType, parms,
                WorkDay.class, null);
    }
}
