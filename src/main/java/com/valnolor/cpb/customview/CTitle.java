/*
 * Builds a title bar from the comm_title layout, with a left button, a clickable area around it, a
 * centre title and a right button, and fills their texts and backgrounds from titletop XML
 * attributes. Taps on the left button or its area go to a TitleClick callback when one is set, and
 * otherwise finish the hosting Activity. Taps on the right button reach only the callback. Setters
 * change texts, backgrounds and visibility after inflation.
 */
package com.valnolor.cpb.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;

import unnamed.StyleableIds;

/**
 * 标题的自定义控件，属性定义见 titletop
 */
public class CTitle extends RelativeLayout implements View.OnClickListener {

    /**
     * The right button is made visible whenever a right text or background is given, either in XML
     * or through setTextRightTxt.
     */
    private Button rightBtn;
    /**
     * This area has its own click listener, which gives the same back-or-callback behaviour as the
     * left button itself.
     */
    private View leftBtnL;
    private TextView titleText, leftTextView;
    private Button leftBtn;
    private TitleClick titleClick;

    /**
     * The click handlers read this to finish the Activity. It is assigned after init, which works
     * because the listeners only read it when a click happens.
     */
    private Context context;

    public CTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init must run before attributeSet, because attributeSet writes into the views that init
        // looks up.
        init();
        this.context = context;
        attributeSet(context, attrs);
    }

    /**
     * Reads the titletop attributes: title, left and right backgrounds, left and right texts. Null
     * or empty strings leave the layout's defaults.
     */
    private void attributeSet(Context context, AttributeSet attrs) {
        // The TypedArray must be recycled once it has been read, which happens at the end of this
        // method.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.Styleable.titletop);

        String titleText = a.getString(StyleableIds.Styleable.titletop_title_text);
        if (titleText != null && !"".equals(titleText)) {
            this.titleText.setText(titleText);
        }

        String leftBtnstr = a.getString(StyleableIds.Styleable.titletop_left_text);

        if (leftBtnstr != null && !"".equals(leftBtnstr)) {
            leftBtn.setText(leftBtnstr);
        }

        String rightBtnstr = a.getString(StyleableIds.Styleable.titletop_right_text);

        if (rightBtnstr != null && !"".equals(rightBtnstr)) {
            rightBtn.setText(rightBtnstr);
            // A right text on its own is enough to show the right button, even without a
            // background.
            rightBtn.setVisibility(VISIBLE);
        }

        right_bg = a.getDrawable(StyleableIds.Styleable.titletop_right_bg);
        if (right_bg != null) {
            rightBtn.setBackgroundDrawable(right_bg);
            rightBtn.setVisibility(VISIBLE);
        }

        left_bg = a.getDrawable(StyleableIds.Styleable.titletop_left_bg);
        if (left_bg != null) {
            leftBtn.setBackgroundDrawable(left_bg);
        }

        a.recycle();
    }

    private void init() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true puts the layout's views inside this RelativeLayout, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.comm_title, this, true);

        rightBtn = (Button) this.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);

        leftBtn = (Button) this.findViewById(R.id.leftBtn);
        leftTextView = (TextView) this.findViewById(R.id.lefttxtid);
        leftBtn.setOnClickListener(this);

        titleText = (TextView) this.findViewById(R.id.titleText);

        leftBtnL = this.findViewById(R.id.leftBtnL);
        leftBtnL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a callback the left side acts as a back button: it finishes the
                // Activity, and does nothing when the context is not an Activity.
                if (titleClick == null) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    titleClick.leftClick(v);
                }
            }
        });
    }

    public void goneLeftBtn() {
        leftBtn.setVisibility(View.GONE);
    }

    public void goneRightBtn() {
        rightBtn.setVisibility(View.GONE);
    }

    /**
     * Handles the two buttons registered in init. The left-button branch repeats the
     * back-or-callback rule of the left area's listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            if (titleClick == null) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            } else {
                titleClick.leftClick(v);
            }
            break;
        case R.id.rightBtn:
            if (titleClick != null) {
                titleClick.rightClick(v);
            }
            break;
        }
    }

    public void setLeftBg(int resid) {
        leftBtn.setBackgroundResource(resid);
    }

    public void setRightBg(int resid) {
        rightBtn.setBackgroundResource(resid);
    }

    public void setTextLeftTxt(CharSequence textLeftTxt) {
        leftBtn.setText(textLeftTxt);

    }

    public void setTextRightTxt(CharSequence textRightTxt) {
        rightBtn.setText(textRightTxt);
        rightBtn.setVisibility(VISIBLE);

    }

    /**
     * INVISIBLE keeps the left button's space in the layout, unlike goneLeftBtn, which frees that
     * space.
     */
    public void setTextVisibility() {
        leftBtn.setVisibility(View.INVISIBLE);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    /**
     * Passing null restores the default: the left side finishes the Activity and the right button
     * does nothing.
     */
    public void setTitleClick(TitleClick titleClick) {
        this.titleClick = titleClick;
    }

    /**
     * Shows the separate left text view, which no XML attribute sets.
     */
    public void setleftTextView(String name) {
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText(name);
    }

    /**
     * 标题栏按钮点击回调
     */
    public interface TitleClick {

        public void leftClick(View v);

        public void rightClick(View v);
    }

    private Drawable right_bg;
    private Drawable left_bg;
}
