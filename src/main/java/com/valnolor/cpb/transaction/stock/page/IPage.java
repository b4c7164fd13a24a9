/*
 * Lifecycle hooks a page view gets from its host, plus a data reset call.
 */
package com.valnolor.cpb.transaction.stock.page;

public interface IPage {

	public abstract void onResume();

	public abstract void onPause();

	public abstract void reSetData();
}
