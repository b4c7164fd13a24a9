/*
 * Uses BaseDao against the transactionRecords table with test1 and test2 columns. deleteTable
 * clears a named table. save inserts twenty sample rows twice, first in one transaction and then
 * row by row, and prints the elapsed milliseconds of each pass. The getlastColumn override only
 * makes the inherited lookup public.
 */
package com.valnolor.comm.sqlite;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Dao extends BaseDao{
	public static  final String table="transactionRecords";
	public static final String transactionRecordsId="transactionRecordsId";
	public static  final String test1="test1";
	public static  final String test2="test2";
	
	public Dao(Context context) {
		super(context);
	}
	
	public void deleteTable(String table){
		// Removes every row through an empty where clause; the table itself stays.
		delete(table);
	}
	
	public void save(){
		ArrayList<LinkedHashMap<String, String>> list = new ArrayList<LinkedHashMap<String,String>>();
		for (int i = 0; i < 20; i++) {
			LinkedHashMap<String, String> packs = new LinkedHashMap<String, String>();
			packs.put(test1, "tongji");
			packs.put(test2, "morong");
			list.add(packs);
		}
		long lastTime=System.currentTimeMillis();
		// One transaction for all twenty rows.
		save(list, table);
		long newTime=System.currentTimeMillis();
		System.out.println((newTime-lastTime)+"/----------------------------------");
		long lastTime_list=System.currentTimeMillis();
		for (LinkedHashMap<String, String> s: list) {
			// Each insert runs on its own, so if every insert succeeds the table gains forty rows
			// in all.
			save(s, table);
		}
		long newTime_list=System.currentTimeMillis();
		System.out.println((newTime_list-lastTime_list)+"/----------------------------------");
	}
	
	@Override
	public String getlastColumn(String table, String column, String sortColumn) {
		return super.getlastColumn(table, column, sortColumn);
	}
}
