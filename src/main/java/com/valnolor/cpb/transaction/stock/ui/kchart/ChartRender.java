/*
 * Renderer base over a GridChart type and IMeasurable data, holding a provider.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

@SuppressWarnings("rawtypes")
public abstract class ChartRender<CHART extends GridChart, DATA extends IMeasurable>
		implements IRender<CHART, DATA> {
	public IMoleProvider provider;

}
