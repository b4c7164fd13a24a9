/*
 * Opens the "cpb.db" database at version 2 through BaseSqliteHelper once per process. It keeps a
 * readable and a writable handle, and callers reach them through the getters. The singleton is
 * created lazily from the first context passed.
 */
package com.valnolor.comm.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class XmlRequestDao {
	private static XmlRequestDao instance;
	private  SQLiteDatabase readdatabase   ;  
	private  SQLiteDatabase writdatabase   ;  
	public  SQLiteDatabase getReaddatabase() {
		return readdatabase;
	}
	public  SQLiteDatabase getWritdatabase() {
		return writdatabase;
	}

	private  BaseSqliteHelper databaseHelper ;
	
	/**
	 * Asks the helper again on each call instead of returning the cached writdatabase handle.
	 */
	public SQLiteDatabase getWritableDatabase()
    {
        return databaseHelper.getWritableDatabase();
    }
	
	private XmlRequestDao(Context context){
		initDatabaseHelper(context);
	}
	public static XmlRequestDao getInstance(Context context) {
		if(instance == null){
			instance = new XmlRequestDao(context);
		}
		return instance;		
	}
	
	private  void initDatabaseHelper(Context context) {
		
		databaseHelper = new BaseSqliteHelper(context, "cpb.db", 2);
		// Both handles are opened right away in the constructor, so the first getInstance call
		// does the disk work.
		readdatabase = databaseHelper.getReadableDatabase();
		writdatabase = databaseHelper.getWritableDatabase();
	}
	
}
