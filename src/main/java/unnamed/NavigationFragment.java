/*
 * Base fragment for a four-tab screen: tabs tagged 0 to 3 (book, sell, settlement, live) sit over
 * a CustomViewPager whose pages the subclass builds in createPages. onCreateView binds the views,
 * builds the pages, selects the tab named by the arguments and attaches one shared click listener.
 * selectTab styles the tabs through four abstract hooks, moves the pager and records the tab in
 * the arguments. Lifecycle calls pause or resume the current page, and onStop persists the
 * selected tab under pageName.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.FragmentBase;
import com.valnolor.cpb.customview.CustomViewPager;
import com.valnolor.cpb.transaction.comm.SuperActivity;
import com.valnolor.cpb.transaction.stock.page.IPage;

public abstract class NavigationFragment extends FragmentBase {
    public NavigationFragment(String pageName) {
        this.pageName = pageName;
    }

    /** For the framework, which restores the fragment; pageName comes back from the saved state. */
    public NavigationFragment() {
    }

    /**
     * Set by setHidden and checked in onResume along with the framework's isHidden().
     */
    protected boolean hidden = false;
    /**
     * Index of the selected page. It is -1 until selectTab runs, and resumePage and pausePage
     * index pages with it, so they need a selection first.
     */
    protected int currentPage = -1;
    protected String pageName;

    protected View[] pages;
    protected View rootView;

    protected CustomViewPager pager;
    protected LinearLayout bookTab;
    protected LinearLayout sellTab;
    protected LinearLayout settlementTab;
    protected LinearLayout liveTab;
    protected ImageView bookLogo;
    protected ImageView sellLogo;
    protected ImageView settlementLogo;
    protected ImageView liveLogo;
    protected TextView bookLabel;
    protected TextView sellLabel;
    protected TextView settlementLabel;
    protected TextView liveLabel;

    private View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * Each tab's Integer tag equals its selectTab index and pager position; TabClickListener reads
     * it on click.
     */
    private void bindViews(View rootView) {
        pager = (CustomViewPager) rootView.findViewById(R.id.pager);
        bookTab = (LinearLayout) rootView.findViewById(R.id.book);
        bookTab.setTag(Integer.valueOf(0));
        sellTab = (LinearLayout) rootView.findViewById(R.id.sell);
        sellTab.setTag(Integer.valueOf(1));
        settlementTab = (LinearLayout) rootView.findViewById(R.id.settlement);
        settlementTab.setTag(Integer.valueOf(2));
        liveTab = (LinearLayout) rootView.findViewById(R.id.live);
        liveTab.setTag(Integer.valueOf(3));
        bookLogo = (ImageView) rootView.findViewById(R.id.book_logo);
        sellLogo = (ImageView) rootView.findViewById(R.id.sell_logo);
        settlementLogo = (ImageView) rootView.findViewById(R.id.settlement_logo);
        liveLogo = (ImageView) rootView.findViewById(R.id.live_logo);
        bookLabel = (TextView) rootView.findViewById(R.id.book_lable);
        sellLabel = (TextView) rootView.findViewById(R.id.sell_lable);
        settlementLabel = (TextView) rootView.findViewById(R.id.settlement_lable);
        liveLabel = (TextView) rootView.findViewById(R.id.live_lable);
    }

    private void restoreSelection() {
        int page = 0;
        boolean isRefresh = false;
        LogUtil.logInfo(getClass().getName(), "mCurrPage=" + currentPage);
        // The host activity must be a SuperActivity, or this cast throws ClassCastException.
        LogUtil.logInfo(getClass().getName(), "isAnim=" + ((SuperActivity) getActivity()).isAnimating());
        UserPrefs prefs = UserPrefs.getInstance(getActivity());
        // Null arguments or missing keys mean tab 0 with no forced refresh.
        page = getArguments() != null ? getArguments().getInt("tag", 0)
                : 0;
        isRefresh = getArguments() != null ? getArguments().getBoolean("isForceRefresh") : false;

        selectTab(page, isRefresh);
    }


    private void initPager() {
        pages = createPages();
        pager.setAdapter(new PageAdapter(pages));
        // Reset so the next selectTab always sees a change and moves the pager to the chosen page.
        currentPage = -1;
    }

    private void bindTabClicks() {
        bookTab.setOnClickListener(tabClickListener);
        sellTab.setOnClickListener(tabClickListener);
        settlementTab.setOnClickListener(tabClickListener);
        liveTab.setOnClickListener(tabClickListener);
    }

    public void selectTab(int tag, boolean isForceRefreshOrder) {
        // An out-of-range tag throws before any tab is restyled.
        if (tag < 0 || tag > 3) {
            throw new IllegalArgumentException("NavigationFragment index is illegal");
        }
        switch (tag) {
            case 0:
                selectBook();
                break;
            case 1:
                selectSell(isForceRefreshOrder);
                break;
            case 2:
                selectSettlement();
                break;
            case 3:
                selectLive();
                break;
        }
        // The styling hooks run on every call, but the pager and arguments change only when the
        // tab changes: reselecting tab 1 with a force flag still reaches setSellState(true, true)
        // without moving the pager.
        if (currentPage != tag) {
            currentPage = tag;
            pager.setCurrentItem(currentPage, false);
            if (getArguments() != null) {
                getArguments().putInt("tag", currentPage);//将当前mCurrPage状态保存
            }
        }
    }

    /**
     * Drives the pause and resume chain directly; onResume then resumes the page only while hidden
     * is false.
     */
    public void setHidden(boolean isHidden) {
        hidden = isHidden;
        if (hidden) {
            this.onPause();
        } else {
            this.onResume();
        }
    }

    protected abstract void setSellState(boolean state, boolean forceRefresh);

    public abstract View[] createPages();

    /**
     * Every page must implement IPage, or the cast throws ClassCastException.
     */
    public void resumePage() {
        ((IPage) pages[currentPage]).onResume();
    }

    protected abstract void setBookState(boolean state);

    public void pausePage() {
        ((IPage) pages[currentPage]).onPause();
    }

    protected abstract void setSettlementState(boolean state);

    /**
     * Each select method calls all four hooks with exactly one true, so the previous tab's styling
     * is always cleared.
     */
    public void selectBook() {
        setBookState(true);
        setSellState(false, false);
        setSettlementState(false);
        setLiveState(false);
    }

    protected abstract void setLiveState(boolean state);

    public void selectSettlement() {
        setBookState(false);
        setSellState(false, false);
        setSettlementState(true);
        setLiveState(false);
    }

    public void selectSell(boolean forceRefresh) {
        setBookState(false);
        setSellState(true, forceRefresh);
        setSettlementState(false);
        setLiveState(false);
    }

    public void selectLive() {
        setBookState(false);
        setSellState(false, false);
        setSettlementState(false);
        setLiveState(true);
    }

    protected void saveSelection() {
        UserPrefs prefs = UserPrefs.getInstance(getActivity());
        prefs.saveLastPage(pageName, currentPage);
        prefs.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "pageName" key written by onSaveInstanceState; without saved state the
        // constructor's value stands.
        if (savedInstanceState != null) {
            pageName = savedInstanceState.getString("pageName");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pageName", pageName);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters here. Views are bound before createPages, which may set label text, and
        // the pager adapter exists before restoreSelection moves it. Listeners attach last.
        rootView = inflater.inflate(R.layout.navigation_activity, container, false);
        bindViews(rootView);
        initPager();
        restoreSelection();
        bindTabClicks();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pausePage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page resumes only when the SuperActivity is neither open nor animating and the
        // fragment is hidden neither by the framework nor by setHidden.
        if (!((SuperActivity) getActivity()).isOpen()
                && !((SuperActivity) getActivity()).isAnimating()
                && !isHidden() && !hidden) {
            this.resumePage();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so the last selected tab, or -1 if none was chosen, is saved.
        this.saveSelection();
    }
}
