/*
 * Plain mutable holder for one candlestick's four prices and its integer date. The high, low and
 * date accessors implement IStickEntity, so code typed against that interface sees only those
 * three values, while open and close are reachable only through this class.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 一根K线：开盘、最高、最低、收盘和日期(yyyyMMdd)
 */
public class OHLCEntity implements IStickEntity {

	private double open;
	private double high;
	private double low;
	private double close;
	private int date;

	public double getOpen() {
		return open;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	@Override
	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	@Override
	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public double getClose() {
		return close;
	}

	public void setClose(double close) {
		this.close = close;
	}

	@Override
	public int getDate() {
		return date;
	}

	@Override
	public void setDate(int date) {
		this.date = date;
	}
}
