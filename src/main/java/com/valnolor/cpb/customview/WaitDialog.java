/*
 * A dialog that shows a spinning image. The image and its rotation are set up in onCreate, the
 * animation is reattached on each show and cleared on dismiss, and touches outside the dialog do
 * not cancel it.
 */
package com.valnolor.cpb.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valnolor.cpb.R;

public class WaitDialog extends Dialog {

    /**
     * Kept so the rotation animation can be loaded in onCreate.
     */
    private Context context = null;

    public WaitDialog(Context context) {
        super(context, R.style.wait_dialog);
        this.context = context;
    }

    public WaitDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * 等待框的旋转图片及动画
     */
    private ImageView circleImg;
    private Animation animation;

    private void showAnimation() {
        circleImg.setAnimation(animation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // circleImg is only set in onCreate, so a dismiss before the dialog was ever created finds
        // it null.
        if (circleImg != null) {
            circleImg.clearAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wait_dialog);

        circleImg = (ImageView) findViewById(R.id.circleImg);
        animation = AnimationUtils.loadAnimation(context, R.anim.wait_rotate);
        circleImg.setAnimation(animation);
        setCanceledOnTouchOutside(false);

    }

    public void setMsg(String msg) {
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first show, so circleImg and animation exist by the time
        // showAnimation uses them.
        super.show();
        showAnimation();
    }

}
