/*
 * Default hooks for flow steps; on an error, the host's wait dialog is hidden if the fragment is
 * attached to a BaseActivity.
 */
package com.valnolor.cpb.comm;

import android.support.v4.app.Fragment;

/**
 * 流程中各步fragment的基类，网络结果由所在页面按tag转来
 */
public class FragmentBase extends Fragment {

	public void netFinishOk(String operationType, BaseRes res) {
	}

	public void netFinishOk(String operationType, String json) {
	}

	public void netErr(String operationType, int code, String msg) {
		if (getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).hideWaitDialog();
		}
	}

	/**
	 * 重新回到顶部时调用
	 */
	public void resetFocus() {
	}

	/**
	 * 返回键：返回true表示已处理
	 */
	public boolean keyboardVisible() {
		// Returning false leaves the back key to the host's own handling.
		return false;
	}
}
