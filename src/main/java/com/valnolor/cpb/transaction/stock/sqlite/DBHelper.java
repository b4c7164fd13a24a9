/*
 * Opens the local stock list SQLite database and creates its stocklist table on first use.
 */
package com.valnolor.cpb.transaction.stock.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * 表名
	 */
	private static final String TABLE_NAME = "stocklist";
	private static final int VERSION = 1;

	// stockCode：股票代码，stockName：股票名称，stockAbbr：股票名称缩写
	private static final String DB_CREATE = "create table if not exists "
			+ "stocklist"
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, stockCode text not null, stockName text not null, stockAbbr text)";

	/**
	 * The shorter constructors default to schema version 1 and a null cursor factory.
	 */
	public DBHelper(Context context, String name) {
		this(context, name, VERSION);
	}

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE);
	}

	/**
	 * Does nothing, so raising the version number alone leaves an existing table unchanged; the
	 * table contents are replaced by DBManager.updateDb instead.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
