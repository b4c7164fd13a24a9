/*
 * Thin wrapper over an ArrayList: items keep insertion order, clear empties it, and get throws for
 * an index outside 0..size-1.
 */
package com.valnolor.cpb.transaction.stock.ui.kchart;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表的数据列表，按时间先后排列
 */
public class ListChartData<T> {

	private final List<T> datas = new ArrayList<T>();

	public void add(T data) {
		datas.add(data);
	}

	public void clear() {
		datas.clear();
	}

	public int size() {
		return datas.size();
	}

	public T get(int index) {
		return datas.get(index);
	}
}
