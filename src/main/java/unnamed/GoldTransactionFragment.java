/*
 * Gold trading version of NavigationFragment with four pages: HhqPage under the book tab,
 * OrderPage under sell, then SettlementPage and LivePage. Each set*State hook restyles one tab: a
 * selected tab gets the hover background, an enabled logo and a yellow label, and an unselected
 * one gets a transparent background, a disabled logo and a gray label. The sell and live hooks
 * also act on their pages. resumePage and pausePage extend the base versions with extra calls on
 * the first two pages.
 */
package unnamed;

import android.view.View;

import com.valnolor.cpb.R;
import com.valnolor.cpb.transaction.comm.LivePage;
import com.valnolor.cpb.transaction.gold.hhq.HhqPage;
import com.valnolor.cpb.transaction.gold.order.OrderPage;
import com.valnolor.cpb.transaction.gold.settlement.SettlementPage;

public class GoldTransactionFragment extends NavigationFragment {
    public GoldTransactionFragment(String pageName) {
        super(pageName);
    }

    public GoldTransactionFragment() {
    }

    @Override
    protected void setSellState(boolean state, boolean forceRefresh) {
        // The force flag reaches OrderPage before the tab is restyled, and only when sell is being
        // selected.
        if (state) {
            ((OrderPage) pages[1]).setForce(forceRefresh);
            sellTab.setBackgroundResource(R.drawable.transaction_tab_hover);
            sellLogo.setEnabled(true);
            sellLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
        } else {
            sellTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            sellLogo.setEnabled(false);
            sellLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
        }
    }

    @Override
    public View[] createPages() {
        // Page order must match the tab tags 0 to 3 set in the base bindViews. The label views
        // used below are already bound because the base onCreateView calls bindViews before
        // initPager.
        View[] newPages = new View[4];
        newPages[0] = new HhqPage(getActivity());
        newPages[1] = new OrderPage(getActivity());
        newPages[2] = new SettlementPage(getActivity());
        newPages[3] = new LivePage(getActivity());
        this.pages = newPages;
        bookLabel.setText(getString(R.string.book_lable_t));
        sellLabel.setText(getString(R.string.sell_lable_t));
        settlementLabel.setText(getString(R.string.settlement_lable_t));
        liveLabel.setText(getString(R.string.live_lable_t));
        return newPages;
    }

    @Override
    public void resumePage() {
        // After the base resumes the current page, tab 0 also resumes HhqPage and pauses
        // OrderPage, and tab 1 calls OrderPage.refresh(false).
        super.resumePage();
        if (pager.getCurrentItem() == 0) {
            ((HhqPage) pages[0]).onResume();
            ((OrderPage) pages[1]).onPause();
        } else if (pager.getCurrentItem() == 1) {
            ((OrderPage) pages[1]).refresh(false);
        }
    }

    @Override
    protected void setBookState(boolean state) {
        if (state) {
            bookTab.setBackgroundResource(R.drawable.transaction_tab_hover);
            bookLogo.setEnabled(true);
            bookLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
        } else {
            bookTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            bookLogo.setEnabled(false);
            bookLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
        }
    }

    @Override
    public void pausePage() {
        // The first two pages are both paused whichever tab is current, so the current one may be
        // paused twice.
        super.pausePage();
        ((HhqPage) pages[0]).onPause();
        ((OrderPage) pages[1]).onPause();
    }

    @Override
    protected void setSettlementState(boolean state) {
        if (state) {
            settlementTab.setBackgroundResource(R.drawable.transaction_tab_hover);
            settlementLogo.setEnabled(true);
            settlementLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
        } else {
            settlementTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            settlementLogo.setEnabled(false);
            settlementLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
        }
    }

    @Override
    protected void setLiveState(boolean state) {
        // Selecting the live tab also calls startWebView on LivePage; deselecting it only restyles
        // the tab.
        if (state) {
            liveTab.setBackgroundResource(R.drawable.transaction_tab_hover);
            liveLogo.setEnabled(true);
            liveLabel.setTextAppearance(getActivity(), R.style.font_yellow_14);
            ((LivePage) pages[3]).startWebView();
        } else {
            liveTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            liveLogo.setEnabled(false);
            liveLabel.setTextAppearance(getActivity(), R.style.font_gray_d_14);
        }
    }

}
