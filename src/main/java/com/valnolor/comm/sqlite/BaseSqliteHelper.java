/*
 * Opens a SQLite database and creates its tables from JSON in the asset table.xml, which is parsed
 * with Gson into Table. Each entry is a String array: the first element names the table and the
 * rest name its columns. Every table also gets an autoincrement integer id key. onCreate and
 * onUpgrade both run the same create-if-not-exists step and print any exception.
 */
package com.valnolor.comm.sqlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.valnolor.cpb.comm.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BaseSqliteHelper extends SQLiteOpenHelper{

	/**
	 * Version used by the two-argument constructor.
	 */
	private static final int VERSION=1;
	
	public BaseSqliteHelper(Context context,String name) {
		this(context, name,VERSION);
	}

	public BaseSqliteHelper(Context context,String name,int version) {
			this(context,name, null, version);
	} 


	public BaseSqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
	           int version) {
	    super(context, name, factory, version);
	}

	private void createTable(SQLiteDatabase db){
		ArrayList<String[]> table_field = getTableField();
		String sql_table=null;
		if(table_field!=null){
			for (String[] item_table : table_field) {
				int length = item_table.length;
				// For example, {"orders","long/amount","note"} builds: create table if not exists
				// orders(id integer primary key autoincrement,amount number,note text).
				sql_table="create table if not exists";
				for(int i=0;i<length;i++){
					if(i==0){
						sql_table+=" "+item_table[i]+"(id integer primary key autoincrement";
					}else{
						if(item_table[i].contains("long/")){
							// The stripped name is written back into the parsed array itself.
							item_table[i] = item_table[i].replace("long/", "");
							sql_table+=","+item_table[i]+" number";
						}else{
							sql_table+=","+item_table[i]+" text";
						}
					}
				}
				sql_table+=")";
				db.execSQL(sql_table);
			}
		}
	}

	/**
	 * Returns null when the asset can't be opened, and createTable then creates nothing. Gson
	 * parse errors are not IOExceptions, so they reach the catch in onCreate or onUpgrade.
	 */
	private ArrayList<String[]> getTableField(){
		ArrayList<String[]> list=null;		
		//读取建表的配置文件
		AssetManager asset = App.instance().getAssets();
		try {
			InputStream open = asset.open("table.xml");
			Gson gs=new Gson();
			String table = getTableString(open);
			if(table!=null){
				Table ta = gs.fromJson(table,Table.class );
				if (ta!=null) {
					list = ta.getTable();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	public String getTableString(InputStream in){
		byte[] buf=new byte[1024];
		int length=0;
		ByteArrayOutputStream byteout = new ByteArrayOutputStream();
		String rst=null;
		try {
			// Reads in 1024-byte chunks until read returns -1. toString decodes with the platform
			// default charset.
			for (length = in.read(buf,0,1024); length !=-1; length =in.read(buf,0,1024)){
				byteout.write(buf, 0, length);
			}
			rst = byteout.toString();
			if(in!=null)
				in.close();
			if(byteout!=null)
				byteout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rst;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			createTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Every statement uses if not exists, so an upgrade only adds missing tables and
			// leaves the columns of existing tables as they were.
			createTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
