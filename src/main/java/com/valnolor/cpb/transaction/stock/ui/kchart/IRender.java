package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 把DATA绘制到CHART上的绘制器
 */
public interface IRender<CHART, DATA> {
}
