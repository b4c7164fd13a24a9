/*
 * Response model for a bank-card withdrawal whose Body carries the success title, the success
 * message and a needValidSecurityProduct string, all public and possibly null.
 */
package com.valnolor.cpb.cpbBalance;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;

public class WithdrawalCardRes extends BaseRes implements Serializable {

    private static final long serialVersionUID = -6794151605673180322L;

    public Body body;

    public static class Body implements Serializable {
        private static final long serialVersionUID = 7280667653725612608L;

        public String needValidSecurityProduct;

        public String successMsg;

        public String successTitle;
    }
}
