/*
 * Response model listing banks available for withdrawal, with public fields and no null handling:
 * Body holds the bank list, and each Banks entry carries a code, a name, an image and two money
 * limits.
 */
package com.valnolor.cpb.cpbBalance;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class WithdrawBanksList extends BaseRes implements Serializable {
    public static final long serialVersionUID = 5199364708040716052L;

    public Body body;

    public static class Banks implements Serializable {
        public static final long serialVersionUID = -5039511420255029742L;
        public String bankCode;
        public String bankName;
        public String img;
        public MaxAmount maxAmount;
        public WithdrawOnceLimit withdrawOnceLimit;
    }

    public static class Body implements Serializable {
        public static final long serialVersionUID = 1274776287878681344L;
        public ArrayList<Banks> banks;
    }

    /**
     * Money value with amount, cent, cent factor and currency all as strings; MaxAmount and
     * WithdrawOnceLimit have identical fields but are separate types.
     */
    public static class MaxAmount implements Serializable {
        public static final long serialVersionUID = 8208105049934439286L;
        public String amount;
        public String cent;
        public String centFactor;
        public String currency;
    }

    public static class WithdrawOnceLimit implements Serializable {
        public static final long serialVersionUID = 6041349051035203355L;
        public String amount;
        public String cent;
        public String centFactor;
        public String currency;
    }
}
