/*
 * Click listener for the next button that forwards each click to the fragment's submitPassword, so
 * a tap runs the same checks and salt request as Done.
 */
package unnamed;

import android.view.View;

/**
 * onclick
 *
 */
class SubmitClickListener implements View.OnClickListener {
    /** 当前类对象 */
    final SetPayPwdFragment fragment;

    /**
     * @param fragment
     *            当前类对象
     */
    SubmitClickListener(SetPayPwdFragment fragment) {
        this.fragment = fragment;
    }

    // 执行点击操作
    @Override
    public void onClick(View v) {
        fragment.submitPassword();
    }
}
