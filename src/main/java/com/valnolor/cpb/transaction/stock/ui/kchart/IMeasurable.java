/*
 * Exposes the high and low of one data item as doubles.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 有高低值范围的数据
 */
public interface IMeasurable {

	double getHigh();

	double getLow();
}
