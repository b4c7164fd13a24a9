/*
 * Collects a nickname and accepts it only if it is 2 to 6 characters, all from the CJK and
 * punctuation Unicode blocks, then sends it with the wbId argument through NickNameRes. On a
 * successful SET_NICK_NAME reply it saves the nickname in UserPrefs and opens LockPatternActivity
 * with this fragment's arguments under request code 1. When that activity returns,
 * onActivityResult finishes the hosting activity with wbId. Any other reply, or a failed one,
 * shows the server message in a note dialog.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentActivityBase;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CEditText;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.lock.LockPatternActivity;
import com.valnolor.cpb.user.login.mode.NickNameRes;

public class SetNickNameFragment extends FragmentBase implements View.OnClickListener {

	private CEditText nameEdit;
	private FragmentActivityBase activity;
	private String uid;
	private String nickname;
	private String wbId;

	/**
	 * Accepts only characters in these five blocks, so CJK punctuation such as '、' or a
	 * general-punctuation dash also passes, while Latin letters and digits do not.
	 */
	private boolean isChineseChar(char c) {
		final Character.UnicodeBlock UBlock=Character.UnicodeBlock.of(c);
		 if(UBlock== Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
		       ||UBlock==Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
		       ||UBlock== Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
		       ||UBlock== Character.UnicodeBlock.GENERAL_PUNCTUATION
		       ||UBlock== Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION){
		   return true;
		  }
		 return false;
	}

	public void initViews(View rootView) {
		rootView.findViewById(R.id.sureButton).setOnClickListener(this);
		uid = this.getArguments().getString("uid");
		wbId = this.getArguments().getString("wbId");
		nameEdit = (CEditText) rootView.findViewById(R.id.cEditText);
		CTitle title = (CTitle) rootView.findViewById(R.id.titleL);
		title.setTitleClick(new CTitle.TitleClick() {

			@Override
			public void rightClick(View view) {
			}

			@Override
			public void leftClick(View view) {
				UiUtil.hideCustomViewKeyboard(activity, nameEdit);
				activity.removeAll();
			}
		});
		UiUtil.focusAndShowKeyboard(getActivity(), nameEdit.editText);
	}
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		switch (reqCode) {
		// Code 1 is the request code used when LockPatternActivity is started from netFinishOk;
		// the result code and data are ignored.
		case 1:
			activity.act_finish(wbId);
			LogUtil.logVerbose("Test", "onActivityResult");
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.set_cpb_name_activity, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The activity must be cached before initViews, since the title and button handlers
		// installed there call into it.
		activity = (FragmentActivityBase) getActivity();
		initViews(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sureButton:
			nickname = nameEdit.getText();
			boolean isName=true;
			char[]  c=nickname.toCharArray();
			if(c.length<2||c.length>6){
				isName=false;
				activity.showNoteDialog(null, getString(R.string.please_input2_6china));
			}
			// A nickname shorter than 2 or longer than 6 characters is rejected before the loop.
			for(int a=0;isName&&a<c.length;a++){
				if(isChineseChar(c[a])){
					continue;
				}
				else{
					isName=false;
					activity.showNoteDialog(null, getString(R.string.please_input2_6china));
					break;
				}
			}
			if(isName){
				activity.showWaitDialog("");
				NickNameRes.setNickname(nickname, wbId, activity,
						SetNickNameFragment.class.getName());
			}
			break;

		}
	}

	@Override
	public void netFinishOk(String operation, BaseRes info) {

		// The wait dialog opened in onClick is dismissed before any branch, whatever operation
		// finished.
		activity.hideWaitDialog();
		if (RequestInfo.SET_NICK_NAME.getOperationType().equals(operation)) {
			if (info.head.code == +NetworkResultInfo.SUCCESS.getValue()) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LockPatternActivity.class);
				intent.putExtras(this.getArguments());
				startActivityForResult(intent,1);
				UserPrefs.getInstance(getActivity()).setNickname(nickname);
				UserPrefs.getInstance(getActivity()).commit();
			} else {
				activity.showNoteDialog(null, info.head.msg);
			}
		} else {
			activity.showNoteDialog(null, info.head.msg);
		}
	}
}
