package com.valnolor.cpb.transaction.stock.ui.kchart;

/**
 * 图表部件的提供者
 */
public interface IMoleProvider {
}
