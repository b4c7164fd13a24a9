/*
 * Holds the table definitions as string arrays; getTable returns the list itself.
 */
package com.valnolor.comm.sqlite;

import java.util.ArrayList;

/**
 * assets/table.xml 的内容：每项第一个是表名，其余是列名，"long/"开头的是数字列
 */
class Table {
	private ArrayList<String[]> table;

	public ArrayList<String[]> getTable() {
		return table;
	}
}
