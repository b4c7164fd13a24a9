/*
 * Turns a list of sticks into candles on the GridChart frame. Only the newest maxSticksNum entries
 * are shown, one per equal-width slot from the left. valueToY maps prices between minValue and
 * maxValue to pixels, and the title overrides label grid lines from that range and from the
 * sticks' dates. Setters for the range, current time and data redraw at once; the others wait for
 * the next draw.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.Calendar;

/**
 * 日K线图：在网格上画最近maxSticksNum根K线(阳线实心红、阴线实心绿、平盘十字星)。
 * Y轴范围由setMaxValue/setMinValue给出，纬线上标价格，经线下标其下那根K线的日期。
 */
public class MACandleStickChart extends GridChart {

	private int maxSticksNum = 60;
	private int positiveStickFillColor = Color.RED;
	private int negativeStickFillColor = Color.rgb(0x2E, 0x7D, 0x32);
	private int crossStarColor = Color.LTGRAY;
	private double maxValue;
	private double minValue;
	/** 服务器当前时间(ms)，当年的日期省去年份 */
	private long currDate;
	private ListChartData<IStickEntity> stickData;

	public MACandleStickChart(Context context) {
		super(context);
	}

	public MACandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示的第一根K线在数据中的位置 */
	private int getDisplayFrom() {
		// Reads stickData without a null check, so it is only called once getDisplayCount() is
		// above 0. With 100 sticks and 60 slots it returns 40; with 30 sticks it returns 0.
		return Math.max(0, stickData.size() - maxSticksNum);
	}

	private int getDisplayCount() {
		return stickData == null ? 0 : Math.min(stickData.size(), maxSticksNum);
	}

	private float getStickWidth() {
		// The slot width uses maxSticksNum even when fewer sticks exist, so a short list fills
		// only the left slots: 300px over 60 slots gives 5px.
		return getDataQuadrantWidth() / maxSticksNum;
	}

	/** 价格对应的y，最大值在数据区顶部，最小值在底部 */
	private float valueToY(double value) {
		if (maxValue <= minValue) {
			// A flat or inverted range puts every price at the vertical middle.
			return getDataQuadrantTop() + getDataQuadrantHeight() / 2;
		}
		// Linear map: with min 10, max 20 and a data area of 0..200, a price of 15 lands at y 100.
		return (float) (getDataQuadrantBottom() - (value - minValue) / (maxValue - minValue) * getDataQuadrantHeight());
	}

	@Override
	protected String getLatitudeTitle(int index) {
		if (getDisplayCount() == 0) {
			return null;
		}
		int num = getLatitudeNum();
		// Index 0 is the bottom line, as in getLatitudeY: min 10, max 20 and four lines give
		// 10.00, 13.33, 16.67 and 20.00.
		double value = num <= 1 ? minValue : minValue + (maxValue - minValue) * index / (num - 1);
		return String.format("%.2f", value);
	}

	@Override
	protected String getLongitudeTitle(int index) {
		int count = getDisplayCount();
		if (count == 0) {
			return null;
		}
		// 经线下方那根K线
		int num = getLongitudeNum();
		// The slot under a line is its offset divided by the stick width: with 5px slots, lines at
		// 0, 150 and 300 fall in slots 0, 30 and 60.
		int slot = num <= 1 ? 0 : (int) ((getLongitudeX(index) - getDataQuadrantLeft()) / getStickWidth());
		// A line past the last stick gets no label, except the last line, which shows the newest
		// stick. With 60 sticks, slot 60 becomes 59; with 30 sticks, the middle line is blank.
		if (slot >= count) {
			if (index != num - 1) {
				return null;
			}
			slot = count - 1;
		}
		return formatDate(stickData.get(getDisplayFrom() + slot).getDate());
	}

	private String formatDate(int date) {
		int year = date / 10000;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currDate);
		String monthDay = String.format("%02d/%02d", date / 100 % 100, date % 100);
		// Without a current time (0 or less) the year is always shown; a date in the current
		// calendar year shows only month/day.
		return currDate > 0 && year == calendar.get(Calendar.YEAR) ? monthDay : year + "/" + monthDay;
	}

	@Override
	protected void drawData(Canvas canvas) {
		int count = getDisplayCount();
		if (count == 0) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float stickWidth = getStickWidth();
		// 相邻两根之间留出空隙
		float bodyWidth = Math.max(1, stickWidth * 0.75f);
		int from = getDisplayFrom();
		for (int i = 0; i < count; i++) {
			IStickEntity entity = stickData.get(from + i);
			if (!(entity instanceof OHLCEntity)) {
				continue;
			}
			OHLCEntity ohlc = (OHLCEntity) entity;
			float left = getDataQuadrantLeft() + i * stickWidth + (stickWidth - bodyWidth) / 2;
			float right = left + bodyWidth;
			float center = left + bodyWidth / 2;
			float highY = valueToY(ohlc.getHigh());
			float lowY = valueToY(ohlc.getLow());
			float openY = valueToY(ohlc.getOpen());
			float closeY = valueToY(ohlc.getClose());
			if (ohlc.getClose() > ohlc.getOpen()) {
				paint.setColor(positiveStickFillColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawLine(center, highY, center, lowY, paint);
				// A higher close has a smaller y, so the body runs from closeY down to openY; the
				// max keeps it at least 1px tall when both map to the same y.
				canvas.drawRect(left, closeY, right, Math.max(openY, closeY + 1), paint);
			} else if (ohlc.getClose() < ohlc.getOpen()) {
				paint.setColor(negativeStickFillColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawLine(center, highY, center, lowY, paint);
				canvas.drawRect(left, openY, right, Math.max(closeY, openY + 1), paint);
			} else {
				paint.setColor(crossStarColor);
				canvas.drawLine(center, highY, center, lowY, paint);
				canvas.drawLine(left, openY, right, openY, paint);
			}
		}
	}

	public void setMaxSticksNum(int maxSticksNum) {
		this.maxSticksNum = maxSticksNum;
	}

	public void setPositiveStickFillColor(int positiveStickFillColor) {
		this.positiveStickFillColor = positiveStickFillColor;
	}

	public void setCrossStarColor(int crossStarColor) {
		this.crossStarColor = crossStarColor;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
		invalidate();
	}

	public void setCurrDate(long currDate) {
		this.currDate = currDate;
		invalidate();
	}

	public ListChartData<IStickEntity> getStickData() {
		return stickData;
	}

	/** null清空 */
	public void setStickData(ListChartData<IStickEntity> stickData) {
		this.stickData = stickData;
		invalidate();
	}
}
