/*
 * Runs a stock-buying screen with three view states: a top-buys list that refreshes on a timer, a
 * search list driven by the text field, and a quote view for one chosen stock with a time-share
 * chart and a K-line chart. setViewState picks which containers are shown and which of the three
 * HqTime timers run. Each timer callback sends a network request, and the reply comes back through
 * callBack, which passes it by operation type to netFinishOk or netErr and then to the
 * view-filling methods. The chosen stock is held in mStockInfo, which the timers, the chart
 * requests and the buy flow all read; mStockChanged tells the next entry to the quote state to
 * drop cached chart data. A counter of pending waits keeps the wait dialog up until enough hides
 * arrive or a 30-second timeout fires, and saveStock and restoreStock carry the chosen stock
 * across sessions.
 */
package com.valnolor.cpb.transaction.stock.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valnolor.comm.network.NetworkResultInfo;
import com.valnolor.comm.network.RequestInfo;
import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.BaseActivity;
import com.valnolor.cpb.comm.BaseRes;
import com.valnolor.cpb.customview.CDialog;
import com.valnolor.cpb.transaction.comm.Util;
import com.valnolor.cpb.transaction.gold.hhq.HqTime;
import com.valnolor.cpb.transaction.stock.SubscribeOption;
import com.valnolor.cpb.transaction.stock.page.mode.BuyTopRes;
import com.valnolor.cpb.transaction.stock.page.mode.ConfRiskRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockHQChartRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockHQKChartRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockHQRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockMsgRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockProjectAndRiskRes;
import com.valnolor.cpb.transaction.stock.page.mode.StockSearchRes;
import com.valnolor.cpb.transaction.stock.ui.MarqueeTextOther;
import com.valnolor.cpb.transaction.stock.ui.StockDrawWave;
import com.valnolor.cpb.transaction.stock.ui.kchart.GridChart;
import com.valnolor.cpb.transaction.stock.ui.kchart.IStickEntity;
import com.valnolor.cpb.transaction.stock.ui.kchart.ListChartData;
import com.valnolor.cpb.transaction.stock.ui.kchart.MACandleStickChart;
import com.valnolor.cpb.transaction.stock.ui.kchart.OHLCEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.LogUtil;
import unnamed.UserPrefs;
import unnamed.DateUtils;
import unnamed.StockSearchAdapter;
import unnamed.NetworkRequestManager;

/**
 * The context must be a BaseActivity, because the constructor casts it. The page is its own
 * network callback for every request it sends and its own click listener for search-list items.
 */
public class BuyPage extends RelativeLayout implements IPage, NetworkRequestManager.Callback, StockSearchAdapter.ItemClickListener {
    private static final String TAG = "BuyPage";

    /**
     * Codes for mHandler messages: the debounced search, the wait-dialog timeout and the delayed
     * redraw of the time-share chart after resume.
     */
    private static final int MSG_SEARCH_STOCK = 1;
    private static final int MSG_HIDE_WAIT = 2;
    private static final int MSG_DRAW_HQ = 3;

    /**
     * Tags handed to HqTimeListener so that each timer's alarm knows which request to send.
     */
    private static final int NET_REQUEST_TOP_STOCK = 1;
    private static final int NET_REQUEST_HQ = 2;
    private static final int NET_REQUEST_CHART = 3;
    private static final int NET_REQUEST_K_CHART = 4;

    /**
     * Public so that callers can compare them with getViewState; setViewState switches on these
     * values.
     */
    public static final int VIEW_STATE_NORMAL = 0;
    public static final int VIEW_STATE_SEARCH = 1;
    public static final int VIEW_STATE_HQ = 2;

    private static final int SEARCH_DELAY_MILLIS = 100;
    private static final int TIME_MINUTE = 60 * 1000;
    private static final int TIME_1_SECOND = 1000;
    private static final int TIME_3_SECOND = 3 * 1000;
    /**
     * Must equal the five stock_top_0N rows that init builds, because assignStockTopView indexes
     * mStockTopItem and mStockTopDetailList from 0 up to this count.
     */
    private static final int TOP_LIST_COUNT = 5;

    private MACandleStickChart mStockKChart;
    private TextView mTimeChart;
    private TextView mKChart;
    private FrameLayout mStockHqChartContainer;
    private int mCurrentViewState = VIEW_STATE_NORMAL;
    private BaseActivity mContext;
    private View mStockSelectContainer;
    private View mStockHQContainer;
    private ListView mStockList;
    private StockSearchAdapter mAdapter;
    private RelativeLayout mSearchContainer;
    private EditText mSearchText;
    private LinearLayout mStockTopContainer;
    private StockDrawWave mSurfaceView;
    private InputMethodManager mImm;
    /**
     * Never null. Its code and name stay null until assignStockInfo runs, and only the fields are
     * overwritten, so every reader sees the current selection.
     */
    private StockInfo mStockInfo = new StockInfo();
    /**
     * Taken from the latest time-share reply and sent back with the next chart request.
     * setViewState resets it to null when the stock changes, so the first request for a new stock
     * goes out without it.
     */
    private String mMarketTime = null;
    /**
     * Set after the first successful top-list reply. From then on, entering the normal state no
     * longer raises the wait dialog.
     */
    private boolean mInitTop = false;
    /**
     * Set by assignStockInfo when the code or name differs from the current one. The next
     * VIEW_STATE_HQ entry reads it and clears it, so the cached chart data is wiped once per
     * change.
     */
    private boolean mStockChanged = false;
    private HqTime mTopStockTime;
    private HqTime mChartTime;
    private HqTime mHQTime;
    private ArrayList<RelativeLayout> mStockTopItem;
    private ArrayList<StockTopDetail> mStockTopDetailList;
    /**
     * Time-share points collected over many chart replies. New batches are appended only while
     * fewer than 241 points are held, and the list is cleared when the stock changes.
     */
    private List<Float> mHQChartRecords;
    /**
     * Counts network errors so that only every fifth one shows a message. setViewState resets it,
     * so each new state starts counting from zero.
     */
    private int mErrCount;
    private ListChartData<IStickEntity> mKChartRecords;
    /**
     * Starts true and stays true until onResume runs for the first time.
     */
    private boolean mIsPause = true;

    /**
     * Created when the view is constructed, so it runs messages on the UI thread. The K-line
     * worker thread posts its results here so that chart views are touched only on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_STOCK: {
                    // The message's obj carries the trimmed search text set by setQueryString.
                    loadData((String) msg.obj);
                }
                    break;

                case MSG_HIDE_WAIT:
                    hideWaitNote();
                    break;

                case MSG_DRAW_HQ:
                    // Sent 150 ms after onResume makes the surface visible again, so the redraw
                    // happens after the visibility change.
                    if (mSurfaceView != null) {
                        mSurfaceView.draw();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Links one HqTime to one request type. The quote request reads mStockInfo when the alarm
     * fires, not when the listener is built, so a stock change affects the very next tick.
     */
    class HqTimeListener implements HqTime.OnListener {
        private int mRequestType;

        public HqTimeListener(int requestType) {
            mRequestType = requestType;
        }

        @Override
        public void onAlarmClock() {
            switch (mRequestType) {
                case NET_REQUEST_TOP_STOCK:
                    topStockRequest();
                    break;

                case NET_REQUEST_CHART:
                    stockHQChartRequest();
                    break;

                case NET_REQUEST_HQ:
                    stockHQRequest(mStockInfo.mStockCode, mStockInfo.mStockName);
                    break;

                default:
                    break;
            }
        }

    }

    public BuyPage(Context context) {
        super(context);

        // A context that is not a BaseActivity throws ClassCastException here, before any view is
        // inflated.
        mContext = (BaseActivity) context;
        mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        init();
    }

    /**
     * Reports the error through the every-fifth counter and puts "--" placeholders in the quote
     * header.
     */
    private void HQError() {
        netErrorNote();
        assignHQViewError();
    }

    /**
     * Does nothing when the reply has no records or the time-share surface is hidden, for example
     * while the K-line tab is shown. In that case mMarketTime is not updated either. Otherwise it
     * appends the points, chooses delist mode, draws the chart and sets the buy button from
     * isForbidden.
     */
    private void assignHQChartView(StockHQChartRes.Body body) {
        if (body == null || body.records == null || body.records.length == 0) {
            return;
        }

        if (mSurfaceView == null || mSurfaceView.getVisibility() != View.VISIBLE) {
            return;
        }

        mMarketTime = new String(body.marketTime);

        if (mHQChartRecords == null) {
            mHQChartRecords = new ArrayList<Float>();
        }

        // Appends only while fewer than 241 points are held. For example, with 230 held and a
        // 20-point batch arriving, the list grows to 250; once it holds 241 or more, later batches
        // are ignored until the stock changes.
        if (mHQChartRecords.size() < 241) {
            ArrayList<Float> records = new ArrayList<Float>(Arrays.asList(body.records));
            mHQChartRecords.addAll(records);
        }

        if (mHQChartRecords.size() == 0) {
            if (Float.parseFloat(body.highPrice) - Float.parseFloat(body.lowPrice) <= 0) {
                body.highPrice = "0.00";
                body.lowPrice = "0.00";
            }

            mSurfaceView.setDelistMode(true);

        } else {
            // When high, low and open are all zero, the chart is drawn flat at the previous close
            // in delist mode. For example, a yesterdayClosePrice of "10.50" becomes the high, the
            // low and the new price.
            if (Float.parseFloat(body.highPrice) == 0 && Float.parseFloat(body.lowPrice) == 0
                    && Float.parseFloat(body.openPrice) == 0) {
                body.highPrice = body.yesterdayClosePrice;
                body.lowPrice = body.yesterdayClosePrice;
                body.newPrice = body.yesterdayClosePrice;

                mSurfaceView.setDelistMode(true);
            } else {
                mSurfaceView.setDelistMode(false);
            }
        }

        // parseFloat throws NumberFormatException on any non-numeric price. That exception
        // propagates out of netFinishOk and is caught in callBack, which reports it through
        // netErr.
        mSurfaceView.draw(mHQChartRecords, Float.parseFloat(body.highPrice),
                Float.parseFloat(body.lowPrice), Float.parseFloat(body.newPrice),
                Float.parseFloat(body.yesterdayClosePrice));
        // The buy button is disabled and relabelled when the server marks the stock as forbidden
        // for today; any other isForbidden value enables it with the market-price label.
        Button btn = (Button) findViewById(R.id.stock_buy);

        if (body.isForbidden.equalsIgnoreCase("true")) {
            btn.setBackgroundResource(R.drawable.transaction_unbuy_button);
            btn.setText(R.string.stock_forbid_today);
            btn.setEnabled(false);
        } else {
            btn.setBackgroundResource(R.drawable.red_big_btn_n);
            btn.setText(R.string.stock_buy_market_price);
            btn.setEnabled(true);
        }
    }

    /**
     * Parses the K-line records on a worker thread, so parse errors there are not caught by
     * callBack. The parsed sticks are applied on the UI thread, and only if the stock is
     * unchanged.
     */
    private void assignHQKChartView(final StockHQKChartRes res) {
        final StockHQKChartRes.Body body = res.body;
        if (body == null || body.records == null || body.records.size() == 0) {
            return;
        }
        if (mKChartRecords == null) {
            mKChartRecords = new ListChartData<>();
        }
        // The code is captured before the thread starts, so a reply that arrives after the user
        // picks another stock can be recognised and discarded.
        final String stockCode = mStockInfo.mStockCode;
        // Parse the records on a worker thread, then apply them on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IStickEntity> parsed = new ArrayList<IStickEntity>();
                // Seeds the axis range from the first record, whether or not that record is kept
                // later.
                double maxValue = Double.parseDouble(body.records.get(0).highPrice);
                double minValue = Double.parseDouble(body.records.get(0).lowPrice);

                for (StockHQKChartRes.HQKChartStruct struct : body.records) {
                    OHLCEntity data = new OHLCEntity();
                    data.setOpen(Double.parseDouble(struct.openPrice));
                    data.setHigh(Double.parseDouble(struct.highPrice));
                    data.setLow(Double.parseDouble(struct.lowPrice));
                    data.setClose(Double.parseDouble(struct.newPrice));
                    data.setDate(Integer.parseInt(DateUtils.formatDate(Long
                            .parseLong(struct.date))));
                    final double yesterdayClosePrice = Double
                            .parseDouble(struct.yesterdayClosePrice);
                    // A record whose high price is zero is left out of the chart entirely.
                    if (data.getHigh() != 0) {
                        if (data.getOpen() == 0 && data.getHigh() == 0
                                && data.getLow() == 0) {
                            if (data.getClose() > 0) {
                                if (data.getClose() < minValue) {
                                    minValue = data.getClose();
                                }
                                if (data.getClose() > maxValue) {
                                    maxValue = data.getClose();
                                }
                                data.setHigh(yesterdayClosePrice);
                                data.setLow(yesterdayClosePrice);
                                data.setOpen(yesterdayClosePrice);
                            }
                        } else {
                            // Clamp extreme values relative to the previous close
                            if (data.getLow() < minValue) {
                                // Worked example: with a previous close of 10.00, a low of 3.00
                                // falls under 4.40 and is raised to 4.40, which becomes the new
                                // minimum. A high of 25.00 is over 22.20 and is lowered to 22.20.
                                // Float factors times a double close give double results.
                                if (data.getLow() < 0.44f * yesterdayClosePrice) {
                                    data.setLow(0.44f * yesterdayClosePrice);
                                }
                                minValue = data.getLow();
                            }
                            if (data.getHigh() > maxValue) {
                                if (data.getHigh() > 2.22f * yesterdayClosePrice) {
                                    data.setHigh(2.22f * yesterdayClosePrice);
                                }
                                maxValue = data.getHigh();
                            }
                        }
                        // Only records with a non-zero high reach the list, in reply order.
                        parsed.add(data);
                    }
                }
                final double chartMax = maxValue;
                final double chartMin = minValue;
                // mKChartRecords and mStockKChart are changed only inside this posted Runnable,
                // which runs on the UI thread through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null captured code lets the result through; a non-null code that
                        // differs from the current stock drops the whole batch.
                        if (stockCode != null && !stockCode.equals(mStockInfo.mStockCode)) {
                            return;
                        }
                        // Sticks are appended to any that are already held. setViewState clears
                        // the list when the stock changes, so one stock's sticks are never mixed
                        // with another's.
                        for (IStickEntity entity : parsed) {
                            mKChartRecords.add(entity);
                        }
                        mStockKChart.setMaxValue(chartMax);
                        mStockKChart.setMinValue(chartMin);
                        // The reply header's serverTime must be numeric, or parseLong throws here
                        // on the UI thread.
                        mStockKChart.setCurrDate(Long.parseLong(res.head.serverTime));
                        mStockKChart.setStickData(mKChartRecords);
                    }
                });
            }
        }).start();
    }

    /**
     * Treats the body as an error when newPrice and changeRate are both "--" or both empty. Error
     * and zero-change cases are shown grey; otherwise the colour and arrow follow the sign of
     * changeRate. A change of "+1.25" gives red-or-green text from Util, "1.25%" and an up arrow.
     */
    private void assignHQView(StockHQRes.Body body) {
        TextView stockNameCode = (TextView) findViewById(R.id.stock_hq_name_code);
        TextView newPrice = (TextView) findViewById(R.id.stock_hq_price);
        TextView changeRate = (TextView) findViewById(R.id.stock_hq_amplitude);
        ImageView ivArrow = (ImageView) findViewById(R.id.stock_hq_arrow);

        boolean isError = false;
        if (body == null) {
            isError = true;
        } else {
            if (("--".equals(body.newPrice) && "--".equals(body.changeRate))
                    || ("".equals(body.newPrice) && "".equals(body.changeRate))) {
                isError = true;
            }
        }

        // The header always shows the selected stock from mStockInfo, not the name in the reply
        // body.
        stockNameCode.setText(mStockInfo.mStockName + "  " + mStockInfo.mStockCode);
        newPrice.setText(body.newPrice);

        if (isError || (Double.parseDouble(body.changeRate) == 0)) {
            newPrice.setTextColor(Util.transformColor(R.color.text_color_999999));
        } else {
            newPrice.setTextColor(Util.getColorByPlusMinus(body.changeRate));
        }

        // Placeholder text is shown as it is; only real values get a percent sign.
        changeRate.setText(isError ? body.changeRate : (body.changeRate + "%"));

        if (isError) {
            changeRate.setTextColor(Util.transformColor(R.color.text_color_999999));
        } else {
            changeRate.setTextColor(Util.getColorByPlusMinus(body.changeRate));
        }

        // The arrow is hidden when the price or the change is zero, so a stock trading at its
        // previous close shows no direction.
        if (isError || Double.parseDouble(body.newPrice) == 0.0 || Double.parseDouble(body.changeRate) == 0.0) {
            ivArrow.setVisibility(GONE);
        } else {
            ivArrow.setVisibility(VISIBLE);

            if (Double.parseDouble(body.changeRate) > 0) {
                ivArrow.setImageResource(R.drawable.transaction_arrow_up);
            } else if (Double.parseDouble(body.changeRate) < 0) {
                ivArrow.setImageResource(R.drawable.transaction_arrow_down);
            }
        }
    }

    /**
     * Fills the header with "--" placeholders through the same path as real data; assignHQView
     * treats that pair as an error and shows it grey.
     */
    private void assignHQViewError() {
        StockHQRes.Body body = new StockHQRes.Body();

        body.stockCode = mStockInfo.mStockCode;
        body.stockName = mStockInfo.mStockName;
        body.changeRate = "--";
        body.newPrice = "--";

        assignHQView(body);
    }

    /**
     * Blanks the header with empty strings when the stock changes, so the previous stock's price
     * is not shown while the new quote loads.
     */
    private void assignHQViewNull() {
        StockHQRes.Body body = new StockHQRes.Body();

        body.stockCode = mStockInfo.mStockCode;
        body.stockName = mStockInfo.mStockName;
        body.changeRate = "";
        body.newPrice = "";

        assignHQView(body);
    }

    private void assignStockInfo(StockInfo info) {
        if (info != null) {
            assignStockInfo(info.mStockName, info.mStockCode);
        }
    }

    /**
     * stockCode and stockName must not be null, because equals is called on them. The fields are
     * always overwritten, but the change flag is raised only when one differs. Choosing the stock
     * already shown leaves mStockChanged false, so its charts are kept.
     */
    private void assignStockInfo(String stockName, String stockCode) {
        if (!stockCode.equals(mStockInfo.mStockCode) || !stockName.equals(mStockInfo.mStockName)) {
            mStockChanged = true;
        }

        {
            mStockInfo.mStockCode = stockCode;
            mStockInfo.mStockName = stockName;
        }

    }

    /**
     * A fresh StockInfo is stored as the button's tag, and onBuy reads it when the row's buy
     * button is pressed.
     */
    private void assignStockTopView(StockTopDetail stockDetail, BuyTopRes.BuyTopStruct buyTopStruct) {
        if (stockDetail == null || buyTopStruct == null) {
            return;
        }

        stockDetail.mStockName.setText(buyTopStruct.stockName);
        stockDetail.mStockPrice.setText(buyTopStruct.newPrice);

        String rate = "(" + buyTopStruct.changeRate + "%)";
        stockDetail.mStockAmplitude.setText(rate);
        stockDetail.mStockAmplitude.setTextColor(Util.getColorByPlusMinus(buyTopStruct.changeRate));
        stockDetail.mStockTime.setText(buyTopStruct.buyTime);

        stockDetail.mStockWho.setText(buyTopStruct.playerNickname);
        // The apply amount is shown with a fixed unit suffix added after the number.
        stockDetail.mStockLimit.setText(buyTopStruct.applyAmount + "万");

        StockInfo info = new StockInfo();
        info.mStockCode = buyTopStruct.stockCode;
        info.mStockName = buyTopStruct.stockName;
        stockDetail.mBtn.setTag(info);
    }

    /**
     * Row i is shown only when the list has an i-th non-null entry. With 3 records, rows 4 and 5
     * are hidden; a null list hides all five, which is how failed replies clear the panel.
     */
    private void assignStockTopView(ArrayList<BuyTopRes.BuyTopStruct> buyTopStructList) {
        for (int i = 0; i < TOP_LIST_COUNT; i++) {
            if (buyTopStructList == null || buyTopStructList.size() < (i + 1) || buyTopStructList.get(i) == null) {
                mStockTopItem.get(i).setVisibility(GONE);
            } else {
                mStockTopItem.get(i).setVisibility(VISIBLE);
                assignStockTopView(mStockTopDetailList.get(i), buyTopStructList.get(i));
            }
        }
    }

    /**
     * Switches between the two chart tabs. The time-share timer runs only while the time tab is
     * shown, and pressing the tab that is already active returns at once without restarting
     * anything.
     */
    private void chartBtnClick(boolean iSTimeChart) {
        if (iSTimeChart) {
            if (mStockHqChartContainer.getVisibility() == View.VISIBLE
                    && mSurfaceView.getVisibility() == View.VISIBLE) {
                return;
            }
            timerTaskControl(mChartTime, true);
            mTimeChart.setBackgroundResource(R.drawable.transaction_left_tab_hover);
            mKChart.setBackgroundResource(R.drawable.transaction_right_tab);
            mStockHqChartContainer.setVisibility(View.VISIBLE);
            mSurfaceView.setVisibility(View.VISIBLE);
            mSurfaceView.draw();
            mStockKChart.setVisibility(View.GONE);
        } else {
            if (mStockKChart.getVisibility() == View.VISIBLE) {
                return;
            }
            timerTaskControl(mChartTime, false);
            mKChart.setBackgroundResource(R.drawable.transaction_right_tab_hover);
            mTimeChart.setBackgroundResource(R.drawable.transaction_left_tab);
            mStockHqChartContainer.setVisibility(View.GONE);
            mSurfaceView.setVisibility(View.GONE);
            mStockKChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the dialog only when the count drops from 1 to 0. An extra hide takes the count to -1,
     * and compareAndSet puts it back to 0 so that the next showWaitNote again reaches 1 and shows
     * the dialog.
     */
    private void hideWaitNote() {
        if (mWaitCount.decrementAndGet() == 0) {
            mContext.hideWaitDialog();
        }

        mWaitCount.compareAndSet(-1, 0);
    }

    /**
     * Cuts any nested waits down to one so that the single hideWaitNote that follows always
     * reaches zero and closes the dialog.
     */
    private void hideWaitNoteFinally() {
        if (mWaitCount.get() > 1) {
            mWaitCount.set(1);
        }

        hideWaitNote();
    }

    /**
     * The order matters. Timers must exist before setViewState starts them, the chart views must
     * be found before initKChart styles them, and the top rows must be built before restoreStock
     * picks the first state.
     */
    private void init() {
        LayoutInflater in = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        in.inflate(R.layout.buy_stock_layout, this, true);

        // Top-list and quote timers are built with TIME_3_SECOND (3000 ms) and the time-share
        // chart timer with TIME_MINUTE (60000 ms).
        mTopStockTime = new HqTime(new HqTimeListener(NET_REQUEST_TOP_STOCK), TIME_3_SECOND);
        mChartTime = new HqTime(new HqTimeListener(NET_REQUEST_CHART), TIME_MINUTE);
        mHQTime = new HqTime(new HqTimeListener(NET_REQUEST_HQ), TIME_3_SECOND);

        mStockSelectContainer = findViewById(R.id.stock_select_container);

        mStockHQContainer = findViewById(R.id.stock_hq_container);
        mStockList = (ListView) findViewById(R.id.stock_list);
        mAdapter = new StockSearchAdapter(mContext);
        mAdapter.setItemClickListener(this);
        mStockList.setAdapter(mAdapter);

        mSearchContainer = (RelativeLayout) findViewById(R.id.search_container);

        mSearchText = (EditText) findViewById(R.id.search_edit);
        mSearchText.addTextChangedListener(mTextWatcher);
        mSearchText.setOnFocusChangeListener(mFocusChangeListener);

        mStockTopContainer = (LinearLayout) findViewById(R.id.stock_top5);

        findViewById(R.id.buy_button).setOnClickListener(mClickListener);
        findViewById(R.id.stock_buy).setOnClickListener(mClickListener);
        findViewById(R.id.btn_select_stock).setOnClickListener(mClickListener);

        mTimeChart = (TextView) findViewById(R.id.stock_hq_time);
        mKChart = (TextView) findViewById(R.id.stock_hq_k);
        mTimeChart.setOnClickListener(mClickListener);
        mKChart.setOnClickListener(mClickListener);
        mStockHqChartContainer = (FrameLayout) findViewById(R.id.stock_time_chart_container);
        mSurfaceView = (StockDrawWave) findViewById(R.id.stock_time_chart);
        mStockKChart = (MACandleStickChart) findViewById(R.id.stock_k_chart);
        initKChart();

        mStockTopItem = new ArrayList<>();
        // The five rows alternate between two backgrounds, in the order 1, 2, 1, 2, 1.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.stock_top_01);
        layout.setBackgroundResource(R.drawable.transaction_buy_bg1);
        mStockTopItem.add(layout);
        layout = (RelativeLayout) findViewById(R.id.stock_top_02);
        layout.setBackgroundResource(R.drawable.transaction_buy_bg2);
        mStockTopItem.add(layout);
        layout = (RelativeLayout) findViewById(R.id.stock_top_03);
        layout.setBackgroundResource(R.drawable.transaction_buy_bg1);
        mStockTopItem.add(layout);
        layout = (RelativeLayout) findViewById(R.id.stock_top_04);
        layout.setBackgroundResource(R.drawable.transaction_buy_bg2);
        mStockTopItem.add(layout);
        layout = (RelativeLayout) findViewById(R.id.stock_top_05);
        layout.setBackgroundResource(R.drawable.transaction_buy_bg1);
        mStockTopItem.add(layout);

        mStockTopDetailList = new ArrayList<StockTopDetail>();

        for (int i = 0; i < mStockTopItem.size(); i++) {
            initStockTopView(i, mStockTopItem.get(i));
        }

        // A stored stock opens the page straight on its quote view; otherwise the page starts on
        // the top list.
        if (restoreStock()) {
            setViewState(VIEW_STATE_HQ);
        } else {
            setViewState(VIEW_STATE_NORMAL);
        }
    }

    /**
     * Styles the K-line chart: at most 60 sticks shown, with 5 latitude and 3 longitude grid
     * lines, the X axis at the bottom and the Y axis at the left.
     */
    private void initKChart() {
        mStockKChart.setAxisXColor(Util.transformColor(R.color.wave_frame));
        mStockKChart.setAxisYColor(Util.transformColor(R.color.wave_frame));
        mStockKChart.setLatitudeColor(Util.transformColor(R.color.wave_line));
        mStockKChart.setLongitudeColor(Util.transformColor(R.color.wave_line));
        mStockKChart.setBorderColor(Util.transformColor(R.color.wave_frame));
        mStockKChart.setLongitudeFontColor(Util.transformColor(R.color.text_color_999999));
        mStockKChart.setLatitudeFontColor(Util.transformColor(R.color.profit_gain_red));
        mStockKChart.setMaxSticksNum(60);
        mStockKChart.setLatitudeNum(5);
        mStockKChart.setLongitudeNum(3);
        mStockKChart.setDisplayLongitudeTitle(true);
        mStockKChart.setDisplayLatitudeTitle(true);
        mStockKChart.setDisplayLatitude(true);
        mStockKChart.setDisplayLongitude(true);
        mStockKChart.setBackgroundColor(0xFF1F2121);
        mStockKChart.setDataQuadrantPaddingTop(0);
        mStockKChart.setDataQuadrantPaddingBottom(0);
        mStockKChart.setDataQuadrantPaddingLeft(5);
        mStockKChart.setDataQuadrantPaddingRight(5);
        mStockKChart.setAxisXTitleQuadrantHeight(App.instance().dip2px(20));
        mStockKChart.setLongitudeFontSize(App.instance().sp2px(10));
        mStockKChart.setLongitudeFontColor(Util.transformColor(R.color.text_color_999999));
        mStockKChart.setAxisXPosition(GridChart.AXIS_X_POSITION_BOTTOM);
        mStockKChart.setAxisYPosition(GridChart.AXIS_Y_POSITION_LEFT);
        mStockKChart.setPositiveStickFillColor(Util.transformColor(R.color.profit_gain_red));
        mStockKChart.setCrossStarColor(Util.transformColor(R.color.text_color_999999));
    }

    /**
     * Indexes outside 0 to TOP_LIST_COUNT-1 are ignored. add(index, detail) needs the calls to
     * arrive in order 0, 1, 2 and so on, which the loop in init provides.
     */
    private void initStockTopView(int index, View parent) {
        if (index < 0 || index >= TOP_LIST_COUNT) {
            return;
        }

        StockTopDetail detail = new StockTopDetail();

        detail.mStockName = (TextView) parent.findViewById(R.id.stock_detail_name);
        detail.mStockPrice = (TextView) parent.findViewById(R.id.stock_detail_price);
        detail.mStockAmplitude = (TextView) parent.findViewById(R.id.stock_detail_amplitude);

        detail.mStockTime = (TextView) parent.findViewById(R.id.stock_detail_time);
        detail.mStockWho = (TextView) parent.findViewById(R.id.stock_detail_who);
        detail.mStockLimit = (TextView) parent.findViewById(R.id.stock_detail_limit);
        detail.mBtn = (Button) parent.findViewById(R.id.top_stock_buy);
        detail.mBtn.setOnClickListener(mClickListener);

        mStockTopDetailList.add(index, detail);
    }

    /**
     * Passes the keyword to the adapter, which fills the search list itself; no request is sent
     * from this class.
     */
    private void loadData(String text) {
        mAdapter.setKeyword(text);
    }

    /**
     * The err code is not used. Only quote and top-list failures are reported, and a quote failure
     * also sets the "--" placeholders.
     */
    private void netErr(String operationType, int err) {
        if (RequestInfo.S_TPO_HQ.getOperationType().equals(operationType)) {
            HQError();
        } else if (RequestInfo.S_TPO_NEW_BUY.getOperationType().equals(operationType)) {
            netErrorNote();
        }
    }

    /**
     * Pre-increments, then tests. Errors 1 to 4 stay silent; the 5th shows the link-error message
     * and resets the count to zero, so the next message comes at the 10th error.
     */
    private void netErrorNote() {
        if(++mErrCount % 5 == 0){
            mErrCount = 0;
            mContext.networkResultErr(mContext.getString(R.string.data_link_err));
        }
    }

    /**
     * Dispatches a successful transport reply by operation type. Each branch casts res to that
     * request's response class and checks the head code before touching the views.
     */
    private void netFinishOk(String operationType, BaseRes res) {
        if (RequestInfo.S_TPO_NEW_BUY.getOperationType().equals(operationType)) {
            hideWaitNote();
            BuyTopRes buyTopRes = (BuyTopRes) res;

            if (buyTopRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                mInitTop = true;
                assignStockTopView(buyTopRes.body.records);
            } else {
                assignStockTopView(null);
            }
        } else if (RequestInfo.S_TPO_GET_RISK.getOperationType().equals(operationType)) {
            mContext.hideWaitDialogD();
            StockProjectAndRiskRes stockProjectAndRiskRes = (StockProjectAndRiskRes) res;

            // On success the risk body is saved to prefs as JSON. riskType "2" first asks for
            // confirmation through riskNote; any other type opens SubscribeOption with the stock
            // and the risk fields in extras.
            if (stockProjectAndRiskRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                UserPrefs prefs=UserPrefs.getInstance(mContext);
                prefs.setProductTypeData(new Gson().toJson(stockProjectAndRiskRes.body));
                prefs.commit();
                if (stockProjectAndRiskRes.body.riskType.equals("2"))
                {
                    riskNote(stockProjectAndRiskRes.body.riskId, stockProjectAndRiskRes.body.riskMsg);
                } else
                {
                    Intent intent = new Intent(getContext(), SubscribeOption.class);
                    Bundle bundle =new Bundle();
                    bundle.putSerializable("stockinfo",mStockInfo);
                    intent.putExtras(bundle);
                    intent.putExtra("riskType",stockProjectAndRiskRes.body.riskType);
                    intent.putExtra("riskId",stockProjectAndRiskRes.body.riskId);
                    mContext.startActivity(intent);
                }
            } else {
                mContext.showNoteDialog("提示", stockProjectAndRiskRes.head.msg);
            }
        } else if (RequestInfo.S_TPO_STOCK_SEARCH.getOperationType().equals(operationType)) {
            hideWaitNote();
            StockSearchRes stockSearchRes = (StockSearchRes) res;

            if (stockSearchRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                assignStockInfo(stockSearchRes.body.stockName, stockSearchRes.body.stockCode);
                setViewState(VIEW_STATE_HQ);
            } else {
                searchError(R.string.stock_search_error);
            }
        } else if (RequestInfo.S_TPO_HQ.getOperationType().equals(operationType)) {
            StockHQRes stockHQRes = (StockHQRes) res;

            if (stockHQRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                assignHQView(stockHQRes.body);
            } else if (stockHQRes.head.code == 20104) {
                assignHQViewError();
            } else {
                HQError();
            }
        } else if (RequestInfo.S_TPO_HQ_KCHART.getOperationType().equals(operationType)) {
            StockHQKChartRes kChartRes = (StockHQKChartRes) res;
            if (kChartRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                assignHQKChartView(kChartRes);
            }
        } else if (RequestInfo.S_TPO_HQ_CHART.getOperationType().equals(operationType)) {
            // The hide comes before the head-code check, so a failed chart reply still ends the
            // wait that setViewState started.
            hideWaitNote();

            StockHQChartRes stockHQChartRes = (StockHQChartRes) res;

            if (stockHQChartRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                assignHQChartView(stockHQChartRes.body);
            }
        } else if (RequestInfo.S_TPO_GET_MSG.getOperationType().equals(operationType)) {
            StockMsgRes stockMsgRes = (StockMsgRes) res;

            // The messages are joined with a long run of spaces between them, and trim removes the
            // leading run, so the marquee starts straight away with the first message.
            if (stockMsgRes.head.code == NetworkResultInfo.SUCCESS.getValue()) {
                MarqueeTextOther mts=(MarqueeTextOther)findViewById(R.id.msg);
                StringBuffer stringBuffer=new StringBuffer();
                for (int i=0;i<stockMsgRes.body.msgs.size();i++){
                    stringBuffer.append("                                ");
                    stringBuffer.append(stockMsgRes.body.msgs.get(i).msg);
                }
                mts.setText(stringBuffer.toString().trim());
            }
        }else if (RequestInfo.S_TPO_CONF_RISK.getOperationType().equals(operationType)){
            hideWaitNote();
            ConfRiskRes confRiskRes=(ConfRiskRes)res;
            // Only a success code together with a "Y" result moves on. The timers are stopped
            // first so that no polling continues behind the subscribe screen.
            if (confRiskRes.head.code == NetworkResultInfo.SUCCESS.getValue() && "Y".equalsIgnoreCase(confRiskRes.body.result)) {
                stopAllRequest();
                Intent intent = new Intent(getContext(), SubscribeOption.class);
                intent.putExtra("stockinfo",mStockInfo);
                mContext.startActivity(intent);
            }
        }

    }

    /**
     * Handles every button wired to mClickListener, choosing the action by view id.
     */
    private void onBuy(View v) {
        switch (v.getId()) {
            case R.id.buy_button:
                showWaitNote();
                // The top-list timer is stopped before the search so that its replies do not
                // change the list while the user waits; the wait ends when the search reply
                // arrives.
                timerTaskControl(mTopStockTime, false);
                stockSearchRequest(mSearchText.getText().toString().trim());
                break;
            case R.id.top_stock_buy:
                assignStockInfo((StockInfo) v.getTag());
                setViewState(VIEW_STATE_HQ);
                break;

            case R.id.stock_hq_time:
                chartBtnClick(true);
                break;

            case R.id.stock_hq_k:
                chartBtnClick(false);

                break;

            case R.id.stock_buy:
                // Uses the activity's second wait dialog, which is closed by hideWaitDialogD in
                // the risk reply or when the code is empty, not by the mWaitCount counter.
                mContext.showWaitDialogD(null);
                stockProjectAndRiskRequest(mStockInfo.mStockCode);
                break;
            case R.id.btn_select_stock:
                // Returns to search results if the field still holds text, otherwise to the top
                // list, and puts focus back in the field.
                setViewState(Util.isEmpty(mSearchText.getText().toString().trim()) ? VIEW_STATE_NORMAL : VIEW_STATE_SEARCH);
                mSearchText.requestFocus();
                break;

            default:
                break;
        }
    }

    /**
     * Pressing OK raises the wait counter and sends the risk confirmation, whose reply is handled
     * under S_TPO_CONF_RISK. Cancel does nothing.
     */
    private void riskNote(final String risk_id, String msg) {
        CDialog noteDialog = new CDialog(mContext);

        noteDialog.setMsg(msg);
        noteDialog.setBtnOkTxt(Util.transformString(R.string.po_buy_ok));
        noteDialog.setBtnCancelTxt(Util.transformString(R.string.po_buy_cancel));
        noteDialog.setClickDialogListener(new CDialog.ClickDialog() {

            @Override
            public void OkClick() {
                showWaitNote();
                ConfRiskRes.confRisk(risk_id,BuyPage.this,BuyPage.class.getName());
            }

            @Override
            public void CancelClick() {

            }
        });
        noteDialog.show();
    }

    private void searchError(int msg) {
        CDialog noteDialog = new CDialog(mContext);

        noteDialog.setMsg(Util.transformString(msg));
        noteDialog.setBtnOkTxt(Util.transformString(R.string.po_buy_ok));
        noteDialog.show();
    }

    /**
     * Switches state only when it actually changes. Each call removes any pending search message,
     * so only the latest text is loaded; with a 100 ms delay, typing "60" quickly loads just "60".
     */
    private void setQueryString(String text, long delay) {
        int newState = Util.isEmpty(text) ? VIEW_STATE_NORMAL : VIEW_STATE_SEARCH;

        if (newState != getViewState()) {
            setViewState(newState);
        }

        mHandler.removeMessages(MSG_SEARCH_STOCK);
        Message msg = mHandler.obtainMessage(MSG_SEARCH_STOCK, text);
        mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Only the first of nested waits shows the dialog and starts a 30-second timeout. When that
     * timeout fires it sends one hideWaitNote, not a forced close.
     */
    private void showWaitNote() {
        if (mWaitCount.incrementAndGet() == 1) {
            mContext.showWaitDialog(null);
            mHandler.removeMessages(MSG_HIDE_WAIT);
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 30000);
        }
    }

    /**
     * An empty market time is sent as null, so a request for a fresh stock has no marker.
     */
    private void stockHQChartRequest() {
        if (Util.isEmpty(mMarketTime)) {
            stockHQChartRequest(mStockInfo.mStockCode, null);
        } else {
            stockHQChartRequest(mStockInfo.mStockCode, mMarketTime);
        }
    }

    /**
     * Every third call also refreshes the marquee. Starting from 0, calls 1, 4, 7 and so on fetch
     * messages, which is once every three ticks of the one-minute chart timer. An empty code ends
     * the wait at once.
     */
    private void stockHQChartRequest(String stockCode, String marketTime) {
        if (!Util.isEmpty(stockCode)) {
            StockHQChartRes.stockHQChart(stockCode, marketTime, this, BuyPage.class.getName());
        } else {
            hideWaitNote();
        }
        if (mMinuteCount % 3 == 0) {
            mMinuteCount = 0;
            stockMsgRequest();
        }
        mMinuteCount++;
    }

    /*
    *  K线图
    * */
    private void stockHQKChartRequest(String stockCode){
        if (!Util.isEmpty(stockCode)){
            StockHQKChartRes.stockHQKChart(stockCode,this,BuyPage.class.getName());
        }
    }

    private void stockHQRequest(String stockCode, String stockName) {
        if (!Util.isEmpty(stockCode)) {
            StockHQRes.stockHQ(stockCode, stockName, this, BuyPage.class.getName());
        }
    }

    /****************跑马灯属性**********************/
    private void stockMsgRequest(){
        StockMsgRes.stockMsg(this,BuyPage.class.getName());
    }

    private void stockProjectAndRiskRequest(String symbol) {
        if (!Util.isEmpty(symbol)) {
            StockProjectAndRiskRes.stockProjectAndRisk(symbol,this,BuyPage.class.getName());
        } else {
            mContext.hideWaitDialogD();
        }
    }

    /**
     * An empty code sends nothing; it ends the wait raised by onBuy and shows the empty-search
     * message.
     */
    private void stockSearchRequest(String stockCode) {
        if (!Util.isEmpty(stockCode)) {
            StockSearchRes.stockSearch(stockCode, this, BuyPage.class.getName());
        } else {
            hideWaitNote();
            searchError(R.string.stock_search_empty);
        }
    }

    /**
     * Stops all three timers; timerTaskControl skips any that are not running.
     */
    private void stopAllRequest() {
        timerTaskControl(mTopStockTime, false);
        timerTaskControl(mChartTime, false);
        timerTaskControl(mHQTime, false);
    }

    /**
     * Starts or stops a timer only when its isRun state differs, so calling it again has no effect
     * and a null timer is ignored.
     */
    private void timerTaskControl(HqTime time, boolean open) {
        if (time != null) {
            if (open) {
                if (!time.isRun()) {
                    time.run();
                }
            } else {
                if (time.isRun()) {
                    time.stopTime();
                }
            }
        }
    }

    private void topStockRequest() {
        topStockRequest(0, TOP_LIST_COUNT);
    }

    /**
     * Begin and size are sent as strings with a leading space, for example " 0" and " 5".
     */
    private void topStockRequest(int begin, int size) {
        BuyTopRes.buyTop(" " + begin, " " + size, this, BuyPage.class.getName());
    }

    /**
     * A resultCode of 0 means the transport succeeded. A session-timeout head goes to the activity
     * instead of the page. Any exception thrown while handling a reply, including bad casts and
     * number parsing, is caught and routed to netErr.
     */
    @Override
    public void callBack(String operationType,
                         Object resultObj,
                         int resultCode,
                         String resultMsg) {
        // Replies that arrive after the activity starts finishing are dropped so that its views
        // and dialogs are not touched.
        if (mContext.isFinishing()) {
            return;
        }

        try {
            if (resultCode == 0) {
                BaseRes res = (BaseRes) resultObj;
                if (res.head.code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
                    mContext.sessionTimeout(null, res.head.msg);
                } else {
                    netFinishOk(operationType, res);
                }
            } else {
                netErr(operationType, 1);
            }
        } catch (Exception e) {
            netErr(operationType, 2);
        }
    }

    /**
     * Back leaves the search or quote state for the top list and clears the field. In the normal
     * state the key is passed on to the parent.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (getViewState() != VIEW_STATE_NORMAL) {
                mSearchText.setText("");
                setViewState(VIEW_STATE_NORMAL);
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * A tap outside the focused search field moves focus to the container; the focus listener then
     * restores the hint and hides the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mSearchText.isFocused()
                && !Util.pointInView(event.getRawX(), event.getRawY(), mSearchText)) {
            mSearchContainer.requestFocus();
        }

        return super.dispatchTouchEvent(event);
    }

    public int getViewState() {
        return mCurrentViewState;
    }

    public boolean isPause() {
        return mIsPause;
    }

    @Override
    public void onItemClick(StockInfo info) {
        assignStockInfo(info);
        setViewState(BuyPage.VIEW_STATE_HQ);
    }

    /**
     * Stops polling, hides the surface and forces the wait dialog shut, whatever the number of
     * pending waits.
     */
    @Override
    public void onPause() {
        mIsPause = true;
        stopAllRequest();

        if (mSurfaceView != null) {
            mSurfaceView.setVisibility(GONE);
        }

        if (mSearchText.isFocused()) {
            mSearchContainer.requestFocus();
        }

        hideWaitNoteFinally();
    }

    /**
     * Restarts only the timers that fit the current state. In the quote state the surface is shown
     * again and redrawn 150 ms later through MSG_DRAW_HQ.
     */
    @Override
    public void onResume() {
        mIsPause = false;

        if (getViewState() == BuyPage.VIEW_STATE_NORMAL) {
            timerTaskControl(mTopStockTime, true);
            timerTaskControl(mChartTime, false);
            timerTaskControl(mHQTime, false);
        } else if (getViewState() == BuyPage.VIEW_STATE_HQ) {
            timerTaskControl(mTopStockTime, false);
            timerTaskControl(mChartTime, true);
            timerTaskControl(mHQTime, true);

            if (mStockHqChartContainer.getVisibility() == VISIBLE && mSurfaceView != null) {
                mSurfaceView.setVisibility(VISIBLE);
                mHandler.sendEmptyMessageDelayed(MSG_DRAW_HQ, 150);
            }
        } else {
            stopAllRequest();
        }
    }

    @Override
    public void reSetData() {

    }

    /**
     * The stored value is Base64 text of a Java-serialized StockInfo, written by saveStock. A
     * readable value becomes the current stock and raises mStockChanged when it differs from the
     * current one.
     */
    public boolean restoreStock() {
        boolean restored = false;

        UserPrefs prefs = UserPrefs.getInstance(getContext());
        String stock = prefs.getLastStock();

        if (stock != null && !"".equals(stock)) {
            byte[] bytes = Base64.decode(stock, Base64.DEFAULT);

            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                StockInfo stockInfo = (StockInfo) ois.readObject();
                assignStockInfo(stockInfo);
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            restored = true;
        }

        return restored;
    }

    /**
     * Saves only in the quote state with both code and name present; in any other case the stored
     * stock is cleared, so the next start opens on the top list.
     */
    public void saveStock() {
        UserPrefs prefs = UserPrefs.getInstance(getContext());

        if (getViewState() == VIEW_STATE_HQ
                && !Util.isEmpty(mStockInfo.mStockCode)
                && !Util.isEmpty(mStockInfo.mStockName)) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(mStockInfo);
                byte[] bytes = bos.toByteArray();
                byte[] base64Bytes = Base64.encode(bytes, Base64.DEFAULT);
                String stock = new String(base64Bytes);

                prefs.setLastStock(stock);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            prefs.setLastStock("");
        }

        prefs.commit();
    }

    /**
     * Central state switch. It sets which containers are visible and which timers run; the order
     * of steps in each case matters for the wait counter and the timers.
     */
    public void setViewState(int state) {
        LogUtil.logWarn(
                TAG,
                "setViewState(" + state + ") mCurrentViewState=" + mCurrentViewState
        );

        mCurrentViewState = state;
        // Errors are counted afresh in each state, so a message is shown only after five errors in
        // the current state.
        mErrCount = 0;

        switch (mCurrentViewState) {
            case VIEW_STATE_NORMAL:
                // The wait is shown only until the first top list has loaded; the top-list reply
                // hides it.
                if (!mInitTop) {
                    showWaitNote();
                }

                if (mAdapter != null) {
                    mAdapter.clearList();
                }

                timerTaskControl(mTopStockTime, true);
                timerTaskControl(mChartTime, false);
                timerTaskControl(mHQTime, false);

                mStockHqChartContainer.setVisibility(GONE);
                mSurfaceView.setVisibility(GONE);

                mStockSelectContainer.setVisibility(VISIBLE);
                mStockSelectContainer.requestFocus();
                mStockHQContainer.setVisibility(GONE);
                mStockList.setVisibility(GONE);
                mStockTopContainer.setVisibility(VISIBLE);

                break;

            case VIEW_STATE_SEARCH:
                stopAllRequest();
                mStockHqChartContainer.setVisibility(GONE);
                mSurfaceView.setVisibility(GONE);
                mStockSelectContainer.setVisibility(VISIBLE);
                mStockHQContainer.setVisibility(GONE);
                mStockList.setVisibility(VISIBLE);
                mStockTopContainer.setVisibility(GONE);
                break;

            case VIEW_STATE_HQ:
                // On a real stock change it clears the market time, the time-share points, the
                // surface, the header and the K-line data, then requests the K-line chart once.
                // Re-entering for the same stock keeps all of these.
                if (mStockChanged) {
                    mStockChanged = false;
                    mMarketTime = null;
                    if (mHQChartRecords != null) {
                        mHQChartRecords.clear();
                    }
                    mSurfaceView.setRedraw();
                    assignHQViewNull();
                    if (mKChartRecords != null) {
                        mKChartRecords.clear();
                    }
                    if (mStockKChart != null) {
                        mStockKChart.setMaxValue(0);
                        mStockKChart.setMinValue(0);
                        mStockKChart.setStickData(null);
                    }
                    // Load the K chart for the newly selected stock
                    stockHQKChartRequest(mStockInfo.mStockCode);
                }
                timerTaskControl(mTopStockTime, false);
                // The wait is raised before the chart timer starts; the chart reply, an empty-code
                // request or the 30-second timeout ends it.
                showWaitNote();
                timerTaskControl(mChartTime, true);
                timerTaskControl(mHQTime, true);
                mStockSelectContainer.setVisibility(GONE);
                mStockHQContainer.setVisibility(VISIBLE);
                mStockHQContainer.requestFocus();
                // Always reopens on the time-share tab, so the chart timer stays running and the
                // K-line chart is hidden.
                chartBtnClick(true);

                break;

            default:
                break;
        }
    }

    /**
     * The text is searched at once when the field was empty before the change, and after 100 ms
     * when it already held text, so the first key gets an instant result and further typing is
     * debounced.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private boolean mNeedDelay;

        @Override
        public void afterTextChanged(Editable s) {
            setQueryString(
                    mSearchText.getText().toString().trim(),
                    mNeedDelay ? SEARCH_DELAY_MILLIS : 0
            );
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mNeedDelay = !Util.isEmpty(mSearchText.getText().toString().trim());
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onBuy(v);
        }
    };

    /**
     * On focus the hint is saved in the tag and cleared, and on blur it is restored from the tag.
     * This needs focus to be gained before it is lost, so that the tag holds the hint.
     */
    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText edit = (EditText) v;

            if (!hasFocus) {
                edit.setHint(edit.getTag().toString());
                mImm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
            } else {
                edit.setTag(edit.getHint().toString());
                edit.setHint("");
                mImm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * Number of pending waits sharing the one wait dialog. It is changed only through
     * showWaitNote, hideWaitNote and hideWaitNoteFinally.
     */
    private final AtomicInteger mWaitCount = new AtomicInteger(0);
    /**
     * Counts time-share chart requests so that every third one also refreshes the marquee.
     */
    private int mMinuteCount = 0;

    /**
     * Holds the views of one top-list row, found once in initStockTopView and filled on each
     * top-list reply.
     */
    static public class StockTopDetail {
        public TextView mStockName;
        public TextView mStockPrice;
        public TextView mStockAmplitude;

        public TextView mStockTime;
        public TextView mStockWho;
        public TextView mStockLimit;
        public Button mBtn;
    }

    /**
     * Serialized into prefs by saveStock and put into SubscribeOption intent extras. The fixed
     * serialVersionUID lets a value saved in prefs be read back by restoreStock.
     */
    static public class StockInfo implements Serializable {
        private static final long serialVersionUID = 474762004975843444L;

        public String mStockCode;
        public String mStockName;
    }


}
