/*
 * A chart part is given the chart it belongs to through setUp.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 图表上的一个部件，安装到所在的图表
 */
public interface IMole {

	void setUp(IChart chart);
}
