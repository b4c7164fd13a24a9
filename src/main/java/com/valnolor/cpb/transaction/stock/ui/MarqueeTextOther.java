/*
 * A TextView whose isFocused always returns true, so TextView behaviour gated on focus, such as
 * marquee scrolling, acts as if it held focus.
 */
package com.valnolor.cpb.transaction.stock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextOther extends TextView {

    public MarqueeTextOther(Context context) {
        super(context);
    }

    public MarqueeTextOther(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextOther(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
