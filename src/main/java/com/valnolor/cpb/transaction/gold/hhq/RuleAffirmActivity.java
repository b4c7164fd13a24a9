/*
 * Shows a rule page in a transparent WebView and, when the user agrees, sends a risk-confirmation
 * request that carries the rule_id extra. onCreate reads the isMore, rule_id and isHave extras
 * before it loads the page. onAgree starts the request, and netFinishOk handles its reply. On a
 * confirmed reply, the isHave flag picks the exit: either return RESULT_CODE to the caller and
 * finish, or open PlaceOrdreActivity and pass isMore along.
 */
package com.valnolor.cpb.transaction.gold.hhq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;
import com.albetor.sdk.proxy.Proxy;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.transaction.gold.hhq.mode.G_confRisk;

/**
 * 规则确认界面
 */
@Instrumented public class RuleAffirmActivity extends BaseActivity {
    /**
     * Result code passed to setResult when the confirmation succeeds and isHave is true.
     */
    public static int RESULT_CODE = 10009;
    private boolean isMore;
    private String rule_id;
    private boolean isHave;
    /**
     * Title bar callbacks: the left button closes this screen and the right button does nothing.
     */
    private CTitle.TitleClick mListener = new CTitle.TitleClick() {

        @Override
        public void leftClick(View view) {
            finish();
        }

        @Override
        public void rightClick(View view) {

        }
    };
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_affirm_activity);
        webView = (WebView) findViewById(R.id.webView);

        // The WebView proxy is installed only when the isMMA resource flag is true, and before
        // initWebView loads the page.
        if (getResources().getBoolean(R.bool.isMMA)) {
            Proxy.supportWebview(this);
        }

        Button btn = (Button) findViewById(R.id.btn);
        btn.setText(getResources().getString(R.string.rule_affirm_btn));
        CTitle titleL = (CTitle) findViewById(R.id.titleL);
        titleL.setTitle(getResources().getString(R.string.rule_affirm_title));
        titleL.setTitleClick(mListener);

        // Color 0 is fully transparent, and the alpha of any background drawable is also set to 0,
        // so the layout behind the page shows through.
        webView.setBackgroundColor(0); // 设置背景色
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        }
        // Missing extras default to false, and rule_id defaults to null.
        isMore = getIntent().getBooleanExtra("isMore", false);
        rule_id = getIntent().getStringExtra("rule_id");
        isHave = getIntent().getBooleanExtra("isHave", false);
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setSupportZoom(true);// 支持放大缩小
        webView.getSettings().setBuiltInZoomControls(true);// 显示缩放按钮
        webView.getSettings().setSupportZoom(true);// 支持缩放

        //禁止JS打开新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        //设置允许执行JS脚本
        webView.getSettings().setJavaScriptEnabled(true);

        // JavaScript is enabled before loading so that the rule page's scripts run; the URL comes
        // from rule() on the shared H5Url instance.
        WebviewInstrumentation.loadUrl(webView, H5Url.instance().rule());
    }

    @Override
    public void netFinishOk(String type, BaseRes bean, String tag) {
        hideWaitDialog();
        // Only responses tagged with the risk-confirmation operation type are handled; other types
        // only get the wait dialog hidden.
        if (RequestInfo.G_CONF_RISK.getOperationType().equals(type)) {
            G_confRisk gConfRisk = (G_confRisk) bean;

            if (gConfRisk.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // A success head code with any resultCode other than "Y" (case ignored) leaves the
                // screen as it is and shows no message.
                if ("Y".equalsIgnoreCase(gConfRisk.body.resultCode)) {
                    // isHave chooses between returning to the caller and moving on to the order
                    // screen; in the second case this activity is not finished, so back returns
                    // here.
                    if (isHave) {
                        setResult(RESULT_CODE);
                        finish();
                    } else {
                        Intent intent = new Intent(this, PlaceOrdreActivity.class);
                        intent.putExtra("isMore", isMore);
                        startActivity(intent);
                    }
                }
            } else {
                // A non-success head code shows the server's head.msg in a note dialog that has no
                // title.
                showNoteDialog(null, gConfRisk.head.msg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Click handler that takes a View, the signature a layout onClick attribute needs; the wait
     * dialog stays up until netFinishOk hides it.
     */
    public void onAgree(View view) {
        showWaitDialog("");
        // This activity serves as both the Context and the callback, and the operation type passed
        // here is the one netFinishOk matches.
        G_confRisk.gConfRisk(this, rule_id, this, RequestInfo.G_CONF_RISK.getOperationType());
    }
}
