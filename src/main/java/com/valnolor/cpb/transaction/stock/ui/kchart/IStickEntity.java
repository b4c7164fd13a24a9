/*
 * Adds a settable int date to a high/low item; the candle chart formats it for labels.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 一根柱的数据，日期为yyyyMMdd
 */
public interface IStickEntity extends IMeasurable {

	int getDate();

	void setDate(int date);
}
