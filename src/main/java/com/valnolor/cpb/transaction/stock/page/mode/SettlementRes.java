/*
 * Models a settlement response whose body wraps a list of entries. The entry class declares only a
 * serialization version, so no per-entry data is kept.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class SettlementRes extends BaseRes {

    private static final long serialVersionUID = 1130214856966860498L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 8530282622390061795L;

        /**
         * Null when the payload has no list, so readers must check first.
         */
        public ArrayList<SettlementStruct> data;

    }

    public static class SettlementStruct implements Serializable {

        private static final long serialVersionUID = 1212240648852986527L;

    }

}
