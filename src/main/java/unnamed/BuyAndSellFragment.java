/*
 * Hosts four trading pages in a tabbed navigation fragment and restyles each tab as it gains or
 * loses selection. createPages fixes the page order that the state methods rely on: 0 buy, 1 sell,
 * 2 settlement, 3 live. Reordering it breaks the casts in setSellState, setLiveState and
 * saveSelection. onCreate starts a background thread that initializes DBManager, and onDestroy
 * closes that database.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.comm.LivePage;
import com.valnolor.cpb.transaction.stock.page.BuyPage;
import com.valnolor.cpb.transaction.stock.page.SellPage;
import com.valnolor.cpb.transaction.stock.page.StockSettlementPage;
import com.valnolor.cpb.transaction.stock.sqlite.DBManager;

/**
 * 系统名: 买入和卖出
 */
public class BuyAndSellFragment extends NavigationFragment {
	
	public BuyAndSellFragment(String name) {
		super(name);
	}

	public BuyAndSellFragment() {
	}

	/**
	 * A selected tab gets the hover drawable, an enabled logo and yellow label text. A deselected
	 * tab goes transparent, with a disabled logo and gray text. The other state methods use the
	 * same pattern.
	 */
	@Override
	protected void setBookState(boolean state) {
		if (state) {
			bookTab.setBackgroundResource(R.drawable.transaction_tab_hover);
			bookLogo.setEnabled(true);
			bookLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
		} else {
			bookTab.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			bookLogo.setEnabled(false);
			bookLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
		}
	}
	
	@Override
	protected void setSettlementState(boolean state) {
		if (state) {
			settlementTab.setBackgroundResource(R.drawable.transaction_tab_hover);
			settlementLogo.setEnabled(true);
			settlementLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
		} else {
			settlementTab.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			settlementLogo.setEnabled(false);
			settlementLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
		}		
	}

	@Override
	protected void setSellState(boolean state, boolean fresh) {
		if (state) {
			((SellPage) pages[1]).setForce(fresh);
			// When selected, the sell page at index 1 first receives the fresh flag through
			// setForce, and then the tab is highlighted.
			sellTab.setBackgroundResource(R.drawable.transaction_tab_hover);
			sellLogo.setEnabled(true);
			sellLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
		} else {
			sellTab.setBackgroundColor(getResources().getColor(
					R.color.transparent));
			sellLogo.setEnabled(false);
			sellLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
		}
	}

	@Override
	protected void setLiveState(boolean state) {
		if(state){			
			((LivePage)pages[3]).startWebView();
			// Selecting the live tab starts the web view of the page at index 3; deselecting it
			// only restyles the tab.
			liveTab.setBackgroundResource(R.drawable.transaction_tab_hover);
			liveLogo.setEnabled(true);
			liveLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
		}else{
			liveTab.setBackgroundColor(getResources().getColor(R.color.transparent));
			liveLogo.setEnabled(false);
			liveLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
		}
	}
	
	@Override
	public View[] createPages() {
		pages = new View[4];
		pages[0] = new BuyPage(getActivity());
		pages[1] = new SellPage(getActivity());
		pages[2] = new StockSettlementPage(getActivity());
		pages[3] = new LivePage(getActivity());
		return pages;
	}
	
	@Override
	protected void saveSelection() {
		super.saveSelection();
		// The base class saves the selection first; then, only if the buy page at index 0 is
		// current, that page saves its stock.
		if (currentPage == 0) {
			((BuyPage) pages[0]).saveStock();
		}
	}
	
	/**
	 * Starts itself from its constructor, so creating an instance is enough to run
	 * DBManager.initInstance off the main thread.
	 */
	class InitDbThread extends Thread{
		public InitDbThread(){
			start();
		}
		
		@Override
		public void run() {
			DBManager.initInstance(getActivity());
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new InitDbThread();
	}
	
	@Override
	public void onDestroy() {
		// Closes the database through DBManager.getInstance, which expects the instance set up by
		// the thread started in onCreate.
		super.onDestroy();
		//成功退出关闭数据库
		DBManager.getInstance().closeDatabase();
	}
}
