/*
 * Shows the subscription rule page in a WebView, plus a confirm button when a risk id is given.
 * The host activity serves as SubscribeOption for titles, dialogs and fragment swaps. When the
 * risk confirmation succeeds with result "Y", netFinishOk moves on to the subscribe option page.
 * It creates that page with the same arguments if it is absent, and otherwise removes this
 * fragment.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.transaction.comm.SuperActivityNoAnimation;
import com.valnolor.cpb.transaction.stock.SubscribeOption;
import com.valnolor.cpb.transaction.stock.page.mode.ConfRiskRes;

/**
 * 系统名: 认股规则确认页面
 */

@Instrumented
public class RuleConfirmFragment extends FragmentBase {
	SubscribeOption subscribeOption;
	String riskId;
	private WebView webView;
		
	public RuleConfirmFragment(SubscribeOption subscribeOption) {
		this.subscribeOption=subscribeOption;
		
		
	}

	/** For the framework, which restores the fragment; onAttach hands it its activity. */
	public RuleConfirmFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement SubscribeOption, or the cast throws. This assignment
		// replaces any value passed to the constructor.
		subscribeOption = (SubscribeOption) activity;
	}
	
	private void loadRuleWebView() {
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		// Background color 0 is transparent before the drawable is applied. JavaScript is enabled,
		// but scripts may not open windows automatically.
		webView.setBackgroundColor(0); // 设置背景色
		webView.setBackgroundResource(R.drawable.transaction_transcation_bg);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setJavaScriptEnabled(true);
		String url =H5Url.instance().rule();
		WebviewInstrumentation.loadUrl(webView, url);
	}
	
	@Override
	public void netFinishOk(String operationType, BaseRes res){
		// Only risk confirmation results are handled. A success whose result is not "Y" (ignoring
		// case) does nothing beyond hiding the wait dialog.
		if (RequestInfo.S_TPO_CONF_RISK.getOperationType().equals(operationType)) {
			subscribeOption.hideWaitDialog();
			ConfRiskRes myRes = (ConfRiskRes) res;
			if (myRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
				if ("Y".equalsIgnoreCase(myRes.body.result)) {
					//已有认购页，则销毁当前页
         			SubscribeOptionFragment fragment=(SubscribeOptionFragment)subscribeOption.findFragment(SubscribeOptionFragment.class.getName());
         			// The new fragment receives this fragment's arguments, so the risk id carries
         			// over.
         			if(fragment==null){
         				fragment=new SubscribeOptionFragment(subscribeOption);
         				fragment.setArguments(getArguments());
         				subscribeOption.replaceFragment(fragment);
         			}else{
         				subscribeOption.removeFragment(RuleConfirmFragment.class.getName());
         			}	
				}
			}else{
				subscribeOption.showNoteDialog("提示", myRes.head.msg);
			}
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rule_confirm_fragment, container, false);
		webView = (WebView) view.findViewById(R.id.rule_webView);
		// When the isMMA boolean resource is true, Proxy.supportWebview is applied to the activity
		// before the page loads.
		boolean isMMA = getResources().getBoolean(R.bool.isMMA);
        if(isMMA){
        	Proxy.supportWebview(getActivity());
        }
		view.findViewById(R.id.btn).setOnClickListener(confirmClickListener);
		
		// Arguments must be set before the view is created, because getArguments is read without a
		// null check. A missing riskId hides the confirm button.
		riskId = getArguments().getString("riskId");
		if (riskId == null) {
			view.findViewById(R.id.btn).setVisibility(View.GONE);
		}
		loadRuleWebView();
		return view;
	}
	

	private View.OnClickListener confirmClickListener = new RiskConfirmClickListener(this);


	@Override
	public void onResume() {
		super.onResume();
		// Each resume resets the title to the rule title and hides the right title element.
		subscribeOption.setTitleText(R.string.rule_affirm_title);
		subscribeOption.setTitleVisibility(SuperActivityNoAnimation.TITLE_RIGHT, View.GONE);
	}
}
