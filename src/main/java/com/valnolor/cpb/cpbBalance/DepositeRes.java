/*
 * Response model for a deposit request. BaseRes carries the shared head, and the nested Body holds
 * the payment data, the pay mode code and the control-header values as public fields with no null
 * handling.
 */
package com.valnolor.cpb.cpbBalance;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;

/**
 * 充值
 */
public class DepositeRes extends BaseRes implements Serializable {
    private static final long serialVersionUID = -2072480779586338726L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 635431286090661339L;

        // 扩展信息
        public String payData;

        public String payModeCode;

        //控制头
        public String channelCode;
        public String spId;
        public String sysProvide;
        public String businessId;
        public String token;


    }


}
