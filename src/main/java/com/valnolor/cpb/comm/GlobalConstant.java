/*
 * Product type codes held in a fixed four-element array.
 */
package com.valnolor.cpb.comm;

/**
 * 产品类型，顺序与产品列表一致：股票、黄金夜盘、黄金午盘、期货
 */
public class GlobalConstant {
	public static final String[] PRODUCT = { "product_stock", "YP", "WP", "product_futures" };
}
