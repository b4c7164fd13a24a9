/*
 * Models a response whose body wraps a list of entries; the entry class declares only a
 * serialization version and no data fields of its own.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import com.valnolor.cpb.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyNetRes extends BaseRes {

    /**
     * BuyTopRes uses the same value, but Java checks the version per class, so the two classes
     * stay independent.
     */
    private static final long serialVersionUID = 7675901961467996482L;

    public Body body;

    public static class Body implements Serializable {

        private static final long serialVersionUID = 2856862956198921503L;

        public ArrayList<BuyNetStruct> data;

    }

    public static class BuyNetStruct implements Serializable {

        private static final long serialVersionUID = -3587506590675090385L;

    }

}
