/*
 * Main trading screen. It shows a side-menu layout with the member's head image, nickname and
 * balance, plus four product tabs that each show one NavigationFragment. The product comes from
 * the intent's product_type extra, or else from the product type stored in UserPrefs. onClick
 * writes both before calling switchFragment, which marks the tab, reuses or creates the fragment
 * kept under its class name, hides the old fragment and updates the title. Network replies reach
 * netFinishOk, where a balance reply fills the balance text and a version-check reply may open the
 * update dialog.
 */
package com.valnolor.cpb.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.account.MyAccountActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.comm.GlobalConstant;
import com.valnolor.cpb.comm.H5Url;
import com.valnolor.cpb.cpbBalance.CpbBalanceAccountRes;
import com.valnolor.cpb.cpbBalance.CpbBalanceTopUpOk;
import com.valnolor.cpb.transaction.comm.SuperActivity;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.user.login.mode.VersionCheckingRes;

import unnamed.BuyAndSellFragment;
import unnamed.ComingSoonFuturesFragment;
import unnamed.ComingSoonGoldNoonFragment;
import unnamed.GoldTransactionFragment;
import unnamed.LogUtil;
import unnamed.NavigationFragment;
import unnamed.UiUtil;
import unnamed.UserPrefs;

/**
 * 主页
 */
public class NavigationActivity extends SuperActivity implements	View.OnClickListener {

    /**
     * rootView is the layout returned by addmSideMenuView. bindView looks every view up inside it,
     * so rootView must be set before bindView runs.
     */
    private RelativeLayout rootView, stock, goldNight, goldNoon, futures;
    private ImageView userHead;
    private TextView balanceView, nicknameView, instructionView;
    private RelativeLayout balanceChargeView;
    /**
     * Text of the last balance from a successful BALANCE reply.
     */
    private String availableBalance;
    /**
     * Set by switchFragment: true when the target fragment must be added, false when it only needs
     * to be shown.
     */
    private boolean newFragmentCreated = false;
    /**
     * Shown alone until a successful balance reply arrives, then used as the prefix of the balance
     * text.
     */
    private String balanceTitle = "余额：";
	/**
	 * Colors the first time.length() characters with the page white color and the next
	 * action.length() characters with textColorId. For time "ab" and action "cde", span1 covers
	 * 0..2 and span2 covers 2..5, so together they cover the whole string.
	 */
	private SpannableString buildColoredTitle(String time, String action, int textColorId) {
		SpannableString text = new SpannableString(time + action);
		ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.page_white_bg));
		ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(textColorId));
		text.setSpan(span1, 0, time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(span2, time.length(), time.length() + action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}
    
	/**
     * 当切换用户时清除用户的临时设置及选择的品种
     * </br> 当当前用户和上一个用户不一样时才执行
     */
    private void initData() {
    	UserPrefs userPrefs = UserPrefs.getInstance(this);
    	// When the member has changed, it records the new member, resets the last page of
    	// PRODUCT[0] to PRODUCT[3] to 0 and clears the last stock. This relies on PRODUCT having
    	// at least four entries.
    	if (! userPrefs.getCurrent().equals(userPrefs.getLastMember())) {
    		userPrefs.setLastMember(userPrefs.getCurrent());
    		userPrefs.saveLastPage(GlobalConstant.PRODUCT[0], 0);
    		userPrefs.saveLastPage(GlobalConstant.PRODUCT[1], 0);
    		userPrefs.saveLastPage(GlobalConstant.PRODUCT[2], 0);
    		userPrefs.saveLastPage(GlobalConstant.PRODUCT[3], 0);
    		userPrefs.setLastStock("");
    		// None of the changes above are stored until this single commit.
    		userPrefs.commit();
    	}
	}

	// 绑定UI
    private void bindView() {
        userHead = (ImageView) rootView.findViewById(R.id.userHead);
        nicknameView = (TextView) rootView.findViewById(R.id.nickname);
        balanceView = (TextView) rootView.findViewById(R.id.balance);
        balanceChargeView = (RelativeLayout) rootView.findViewById(R.id.balanceCharge);
        instructionView = (TextView) rootView.findViewById(R.id.insturction);

        stock = (RelativeLayout) rootView.findViewById(R.id.stock);
        goldNight = (RelativeLayout) rootView.findViewById(R.id.gold_night);
        goldNoon = (RelativeLayout) rootView.findViewById(R.id.gold_noon);
        futures = (RelativeLayout) rootView.findViewById(R.id.futures);

        balanceChargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationActivity.this, CpbBalanceTopUpOk.class);
                // Starts the top-up screen for a result, with request code 0.
                startActivityForResult(intent, 0);
            }
        });
        instructionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationActivity.this, WebActivity.class);
                // WebActivity.onCreate reads back these "title" and "url" extras under the same
                // keys.
                intent.putExtra("title", Util.transformString(R.string.sidemenu_guide));
                intent.putExtra("url", H5Url.instance().instruction());
                startActivity(intent);
            }
        });
        // The four tabs share this activity's onClick, which tells them apart by view id.
        stock.setOnClickListener(this);
        goldNight.setOnClickListener(this);
        goldNoon.setOnClickListener(this);
        futures.setOnClickListener(this);
    }

    /**
     * 刷新会员信息，头像
     */
    private void refreshHeadInfo() {
    	// Runs from onResume, so the head image, nickname and balance are reloaded each time the
    	// screen comes back.
    	UiUtil.loadTransactionHead(userHead);
        nicknameView.setText(UserPrefs.getInstance(getBaseContext()).getNickname());
        // Starts the balance query with this activity as the callback.
        CpbBalanceAccountRes.balanceSelect(getApplicationContext(), this);
        // The label is set at once without a number. netFinishOk appends the balance when a
        // successful BALANCE reply comes in.
        balanceView.setText(balanceTitle);
    }

    /**
     * Exactly one of the four tabs ends up selected; the four select methods differ only in which
     * one.
     */
    private void selectStockTab() {
        stock.setSelected(true);
        goldNight.setSelected(false);
        goldNoon.setSelected(false);
        futures.setSelected(false);
    }

    private void selectGoldNightTab() {
        stock.setSelected(false);
        goldNight.setSelected(true);
        goldNoon.setSelected(false);
        futures.setSelected(false);
    }

    private void selectGoldNoonTab() {
        stock.setSelected(false);
        goldNight.setSelected(false);
        goldNoon.setSelected(true);
        futures.setSelected(false);
    }

    private void selectFuturesTab() {
        stock.setSelected(false);
        goldNight.setSelected(false);
        goldNoon.setSelected(false);
        futures.setSelected(true);
    }

    /**
     * 切换Fragment<br/>
     * #NavigationFragment 有状态Fragment
     */
    private void switchFragment() {
    	// A version check is sent on every switch, including every tab click. netFinishOk handles
    	// the reply under VERSIONCHECK.
    	VersionCheckingRes.versionCheckingRq(this, this, null);
    	
        NavigationFragment nvFragment = null;
        // mCurrFragment holds the tag of the fragment now shown, which is its class name (set
        // further down).
        Fragment currFragment = mFragmentManager.findFragmentByTag(mCurrFragment);
        LogUtil.logInfo("NavigationActivity", "fragment=" + mCurrFragment + "," + currFragment);
        // The intent extra wins; an absent or empty extra falls back to the stored product type.
        String dstTag = getIntent().getStringExtra("product_type") != null ? getIntent().getStringExtra("product_type") : null;
        if (dstTag == null || dstTag.equals("")) dstTag = UserPrefs.getInstance(this).getProductType();
        // First pass: mark the target tab, and return early if the fragment already shown is of
        // the target class. A second tap on the active tab therefore only refreshes the highlight.
        if ("product_stock".equals(dstTag)) {
            selectStockTab();
            if (currFragment != null) {
                if (currFragment instanceof BuyAndSellFragment) return;
            }
        } else if ("YP".equals(dstTag)) {
            selectGoldNightTab();
            if (currFragment != null) {
                if (currFragment instanceof GoldTransactionFragment) return;
            }
        } else if ("WP".equals(dstTag)) {
            selectGoldNoonTab();
            if (currFragment != null) {
                if (currFragment instanceof ComingSoonGoldNoonFragment) return;
            }
        } else if ("product_futures".equals(dstTag)) {
            selectFuturesTab();
            if (currFragment != null) {
                if (currFragment instanceof ComingSoonFuturesFragment) return;
            }
        }
        // Second pass: take the fragment kept under the target class name, or build a new one with
        // the product type.
        newFragmentCreated = false;

        if ("product_stock".equals(dstTag)) {
            nvFragment = (NavigationFragment) mFragmentManager
                    .findFragmentByTag(BuyAndSellFragment.class.getName());
            LogUtil.logInfo("NavigationActivity", "nvFragment=" + dstTag + "," + nvFragment);
            if (nvFragment == null) {
                LogUtil.logInfo("dev", "new stock");
                nvFragment = new BuyAndSellFragment(dstTag);
                newFragmentCreated = true;
            }
        } else if ("YP".equals(dstTag)) {

            nvFragment = (NavigationFragment) mFragmentManager
                    .findFragmentByTag(GoldTransactionFragment.class.getName());
            LogUtil.logInfo("NavigationActivity", "nvFragment=" + dstTag + "," + nvFragment);
            if (nvFragment == null) {
                LogUtil.logInfo("dev", "new gold");
                nvFragment = new GoldTransactionFragment(dstTag);
                newFragmentCreated = true;
            }
        } else if ("WP".equals(dstTag)) {
            nvFragment = (NavigationFragment) mFragmentManager
                    .findFragmentByTag(ComingSoonGoldNoonFragment.class.getName());
            if (nvFragment == null) {
                nvFragment = new ComingSoonGoldNoonFragment(dstTag);
                newFragmentCreated = true;
            }
        } else if ("product_futures".equals(dstTag)) {
            nvFragment = (NavigationFragment) mFragmentManager
                    .findFragmentByTag(ComingSoonFuturesFragment.class.getName());
            if (nvFragment == null) {
                nvFragment = new ComingSoonFuturesFragment(dstTag);
                newFragmentCreated = true;
            }
        }
        LogUtil.logInfo("NavigationActivity", "nvFragment=" + dstTag + "," + nvFragment);
        FragmentTransaction trans = mFragmentManager.beginTransaction();
        // The class name is both the tag passed to add() and the value findFragmentByTag uses on
        // the next switch.
        mCurrFragment = nvFragment.getClass().getName();

        if (currFragment != null) {
        	((NavigationFragment) currFragment).setHidden(true);
            trans.hide(currFragment);
        }
        if (newFragmentCreated) {
            // A new fragment gets the current intent extras as its arguments, including
            // product_type.
            nvFragment.setArguments(getIntent().getExtras());
            trans.add(R.id.c_content, nvFragment, mCurrFragment);
        } else {
            trans.show(nvFragment);
        }
        // Allowing state loss lets the switch commit even after state is saved; if that happens,
        // this change can be lost when the activity is restored.
        trans.commitAllowingStateLoss();
        // The title follows the product type stored in UserPrefs, not dstTag.
        updateTitle();
    }

    /** 根据当前品种更新标题
     */
    private void updateTitle() {
        // Stock and futures get plain string titles. The two gold products get a two-colored
        // title: gold_title in white, followed by the night suffix in text_blue or the noon suffix
        // in text_color_f8b62c.
        if ("product_stock".equals(UserPrefs.getInstance(this).getProductType())) {
            setTitleText(TITLE_CENTER, R.string.stock_title);
        } else if ("YP".equals(UserPrefs.getInstance(this).getProductType())) {
            setTitleText(TITLE_CENTER, buildColoredTitle(getResources()
    				.getString(R.string.gold_title), getResources().getString(
    				R.string.gold_title_night), R.color.text_blue));
        } else if ("WP".equals(UserPrefs.getInstance(this).getProductType())) {
            setTitleText(TITLE_CENTER, buildColoredTitle(getResources()
    				.getString(R.string.gold_title), getResources().getString(
    				R.string.gold_title_noon), R.color.text_color_f8b62c));
        } else if ("product_futures".equals(UserPrefs.getInstance(this).getProductType())) {
            setTitleText(TITLE_CENTER, R.string.futures_title);
        }
    }

    /**
     * 跳转到版本更新页的部分
     * 
     * @param info
     *            版本更新信息
     */
    protected void applyVersionInfo(VersionCheckingRes.Body info) {
    	// A null body shows no dialog.
    	if (info != null) UiUtil.showUpdateDialog(this, info);
    }

    /**
     * 结果处理函数
     * 
     * @param operationType
     * @param result
     *            ：这里是解释过的数据对象
     */
    @Override
    public void netFinishOk(String operationType, BaseRes result, String tag) {
        // Only BALANCE and VERSIONCHECK replies are acted on; other operation types fall through.
        if (RequestInfo.BALANCE.getOperationType().equals(operationType)) {
            CpbBalanceAccountRes res = (CpbBalanceAccountRes) result;
            // On success the balance is appended to the label. Otherwise the bare label stays and
            // the server message appears in a note dialog.
            if (res.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                availableBalance = res.body.availableBalance;
                balanceView.setText(balanceTitle + availableBalance);
            } else {
                balanceView.setText(balanceTitle);
                showNoteDialog(null, res.head.msg);
            }
        }
        if (RequestInfo.VERSIONCHECK.getOperationType().equals(operationType)) {
            // Only a success code leads to the update dialog.
            if (result.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                // 提取版本更新的信息，跳转到版本更新的地方。
            	applyVersionInfo(((VersionCheckingRes) result).body);
            }
        }
    }

    // 跳转到个人帐户信息
    public void onAccountInfo(View v) {
        Intent intent = new Intent(this, MyAccountActivity.class);
        startActivity(intent);
    }

	@Override
	public void onClick(View v) {
		// The animation flag is set before the switch, and animBack runs at the end.
		UserPrefs pref = UserPrefs.getInstance(this);
		setIsAnimating(true);
		LogUtil.logError("NavigationActivity", "Animator start");
		switch(v.getId()){
		case R.id.stock:
			// Tab i maps to GlobalConstant.PRODUCT[i]. The value goes to the intent, which
			// switchFragment reads first, and to UserPrefs, which updateTitle reads. Any other
			// view id changes neither.
			getIntent().putExtra("product_type", GlobalConstant.PRODUCT[0]);
			pref.setProductType(GlobalConstant.PRODUCT[0]);
			break;
		case R.id.gold_night:
			getIntent().putExtra("product_type", GlobalConstant.PRODUCT[1]);
			pref.setProductType(GlobalConstant.PRODUCT[1]);
			break;
		case R.id.gold_noon:
			getIntent().putExtra("product_type", GlobalConstant.PRODUCT[2]);
			pref.setProductType(GlobalConstant.PRODUCT[2]);
			break;
		case R.id.futures:
			getIntent().putExtra("product_type", GlobalConstant.PRODUCT[3]);
			pref.setProductType(GlobalConstant.PRODUCT[3]);
			break;
		}
		pref.commit();
		switchFragment();
		animBack();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view work, so a member change is recorded before the first fragment is
        // chosen.
        initData();
        // The side-menu layout must be attached first, because bindView looks its views up in
        // rootView.
        rootView = (RelativeLayout) addmSideMenuView(R.layout.navagation_sidemenu_layout);
        bindView();
        /** 默认启动的Fragment */
        // On recreation from saved state, the framework has restored the fragments, and the
        // switch shows the restored one again.
        switchFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

	@Override public void onLeftClick(View v) {
		super.onLeftClick(v);
		// Reloads the balance after the parent has handled the left title click.
		CpbBalanceAccountRes.balanceSelect(getApplicationContext(), this);
	}
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls, including those in switchFragment, see the new
        // extras.
        setIntent(intent);
        NavigationFragment localFragmnet = (NavigationFragment) findFragment(mCurrFragment);
        if (localFragmnet != null) {
            // A missing tag reads as -1 and becomes 0, and so does an explicit -1. The values are
            // stored in the fragment's arguments when it has any, then passed straight to
            // selectTab.
            int tag = intent.getIntExtra("tag", -1);
            tag = tag == -1 ? 0 : tag;
            boolean isForceRefresh = intent.getBooleanExtra("isForceRefresh", false);
            if (localFragmnet.getArguments() != null) {
            	localFragmnet.getArguments().putBoolean("isForceRefresh", isForceRefresh);
            	localFragmnet.getArguments().putInt("tag", tag);
            }
            localFragmnet.selectTab(tag, isForceRefresh);
        } else {
            // With no current fragment, the new intent's product_type decides which fragment to
            // show.
            switchFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen.
        refreshHeadInfo();
    }
}
