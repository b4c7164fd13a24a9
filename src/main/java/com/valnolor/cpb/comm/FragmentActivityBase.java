/*
 * Hosts a flow of fragments inside one FrameLayout that it creates with id android.R.id.primary.
 * Fragments are pushed with forwardAdd or forwardReplace and popped with remove, removeAll or
 * clearTop. The back key pops one step and finishes the page at the last step. Parsed results and
 * network errors go to the fragment whose tag matches the request tag.
 */
package com.valnolor.cpb.comm;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 以fragment组成流程的页面基类：fragment的tag和回退栈名都是其类名，网络结果按tag交给fragment
 */
public abstract class FragmentActivityBase extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(android.R.id.primary);
		setContentView(container);
	}

	public void forwardAdd(Fragment fragment) {
		String name = fragment.getClass().getName();
		getSupportFragmentManager().beginTransaction().add(android.R.id.primary, fragment, name)
				.addToBackStack(name).commitAllowingStateLoss();
		// Allowing state loss means a commit after onSaveInstanceState does not throw. Running
		// pending transactions at once means findFragment(name) finds the fragment as soon as this
		// method returns.
		getSupportFragmentManager().executePendingTransactions();
	}

	public void forwardReplace(Fragment fragment) {
		String name = fragment.getClass().getName();
		getSupportFragmentManager().beginTransaction().replace(android.R.id.primary, fragment, name)
				.addToBackStack(name).commitAllowingStateLoss();
		getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * 移除tag及其上面的fragment
	 */
	public void remove(String tag) {
		getSupportFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Runs after the immediate pop so the fragment now on top gets resetFocus; if the tag is
		// not on the stack, nothing is popped but the current top is still refreshed.
		resetTop();
	}

	public void removeAll() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// Popping inclusively from the bottom entry empties the whole stack; unlike remove, no
			// resetFocus follows.
			fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/**
	 * 移除tag上面的fragment，tag留在顶部；fragment创建时也会调用，所以排队执行
	 */
	public void clearTop(String tag) {
		getSupportFragmentManager().popBackStack(tag, 0);
	}

	public Fragment findFragment(String tag) {
		return tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
	}

	private FragmentBase topFragment() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		if (count < 1) {
			return null;
		}
		// The top entry's name is used as the tag. The cast fails if that fragment is not a
		// FragmentBase, and a missing fragment gives null.
		return (FragmentBase) fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
	}

	private void resetTop() {
		FragmentBase top = topFragment();
		if (top != null) {
			top.resetFocus();
		}
	}

	@Override
	public void netFinishOk(String operationType, BaseRes res, String tag) {
		// Only this parsed overload routes results to fragments; raw JSON results are not passed
		// on here.
		Fragment fragment = findFragment(tag);
		if (fragment instanceof FragmentBase) {
			((FragmentBase) fragment).netFinishOk(operationType, res);
		}
	}

	@Override
	public void netErr(String msg, int statusCode, String operationType, String tag) {
		Fragment fragment = findFragment(tag);
		if (fragment instanceof FragmentBase) {
			((FragmentBase) fragment).netErr(operationType, statusCode, msg);
		}
		// The fragment is told first, and then the inherited handling hides the wait dialog and
		// shows a toast, so an unmatched tag still gets the toast.
		super.netErr(msg, statusCode, operationType, tag);
	}

	/**
	 * 返回键先交给顶部的fragment，没处理时退一步，最后一个时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			FragmentBase top = topFragment();
			// A top fragment that returns true from keyboardVisible consumes the press.
			if (top != null && top.keyboardVisible()) {
				return true;
			}
			// Example: with steps A, B and C, back pops C and B gets resetFocus; with only A left,
			// back finishes the page. A held key has a non-zero repeat count and falls through to
			// the default handling.
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				remove(getSupportFragmentManager().getBackStackEntryAt(
						getSupportFragmentManager().getBackStackEntryCount() - 1).getName());
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isFlowSwitch() {
		return false;
	}

	public void act_finish(String uid) {
		finish();
	}

	public void showNoteDialog(String title, String msg, CEditText editText) {
		showNoteDialog(title, msg);
	}

	public void openSoftInput(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 软键盘是否弹出：可见区域比根视图矮出四分之一以上
	 */
	public boolean isKeyboardVisible() {
		View root = getWindow().getDecorView();
		Rect r = new Rect();
		root.getWindowVisibleDisplayFrame(r);
		// With a root 1920px high, a visible bottom of 1000 gives 920 > 480, so the keyboard
		// counts as visible; a bottom of 1800 gives 120, so it does not.
		return root.getHeight() - r.bottom > root.getHeight() / 4;
	}

	/**
	 * 从锁屏进入的登录页按返回时退出应用
	 */
	public void sendNotify() {
		sendNotify(EXIT_APP);
	}
}
