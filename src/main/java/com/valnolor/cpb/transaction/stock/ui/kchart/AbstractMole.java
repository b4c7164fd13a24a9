/*
 * Gives chart items rectangular bounds through RectF and keeps the chart passed to setUp.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

import android.graphics.RectF;

public abstract class AbstractMole extends RectF implements IMole {

	private IChart inChart;

	public IChart getInChart() {
		return inChart;
	}

	public void setInChart(IChart inChart) {
		this.inChart = inChart;
	}

	@Override
	public void setUp(IChart chart) {
		setInChart(chart);

	}

}
