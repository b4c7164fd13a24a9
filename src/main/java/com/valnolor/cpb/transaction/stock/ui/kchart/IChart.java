package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 图表
 */
public interface IChart {
}
