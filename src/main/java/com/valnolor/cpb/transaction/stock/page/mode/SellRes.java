/*
 * Models a sell response whose body is a list of entries; the entry class declares only a
 * serialization version, so each entry carries no fields.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class SellRes extends BaseRes {

    private static final long serialVersionUID = 8597785537452621695L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = -4596401442826483900L;

        /**
         * May be null when the payload has no list.
         */
        public ArrayList<SellStruct> data;

    }

    public static class SellStruct implements Serializable {

        private static final long serialVersionUID = -2740486532518321580L;

    }

}
