/*
 * Models a stock list response whose body holds a list of entries, each giving a stock's
 * abbreviation, name and code as strings.
 */
package com.valnolor.cpb.transaction.stock.page.mode;

import java.io.Serializable;
import java.util.ArrayList;

public class BuyNativeRes {

    public Body body;

    public static class Body {

        /**
         * An absent list leaves data null, so readers must check before iterating.
         */
        public ArrayList<BuyNativeStruct> data;

    }

    public static class BuyNativeStruct implements Serializable {

        private static final long serialVersionUID = -5866445370206322864L;

        public String stockAbbr;

        public String stockName;

        public String stockCode;

    }


}
