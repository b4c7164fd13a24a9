/*
 * Manages the stock list database through one instance created by initInstance, which also starts
 * DBUpdate's server check. openDatabase and closeDatabase share one writable connection by
 * reference count. updateDb loads server rows into a temporary table and, if the row count
 * matches, replaces stocklist with it under the lock that query also takes. copyDB copies a
 * bundled database file when none opens at the expected path.
 */
package com.valnolor.cpb.transaction.stock.sqlite;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.util.Log;

import com.valnolor.cpb.comm.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * DB管理器
 */
public class DBManager {

	/**
	 * Counts open references to mDBWrite: the connection is fetched when the count goes from 0 to
	 * 1 and closed when it returns to 0.
	 */
	private final AtomicInteger mWritableCounter = new AtomicInteger(0);

	private static DBManager mInstance = null;
	private static SQLiteOpenHelper mDBHelper = null;
	private SQLiteDatabase mDBWrite;
	private static final String PACKAGE_NAME = "com.valnolor.cpb";
	private static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME + "/databases";
	private static final String DB_NAME = "stocklist.db";
	private static final String TEMP_TABLE = "stocklist_";
	/**
	 * Taken by query and by the drop-and-rename in updateDb, so a query is not started in the
	 * middle of the swap.
	 */
	private Object mUpdateDBLock = new Object();

	/**
	 * 更新数据库
	 * 
	 * @param oldVersion 原版本号
	 * @param newVersion 新版本号
	 * @param content 更新的内容，每三项为一条记录
	 */
	public void updateDb(int oldVersion, int newVersion,
			ArrayList<String> content) {

		// content holds flattened triples of code, name and abbreviation, so 6 strings give 2
		// rows. newVersion only names the temporary table (12 gives stocklist_12), and oldVersion
		// is not read.
		SQLiteDatabase database = openDatabase();

		int len = content.size();

		// 创建一个临时表
		String tableName = TEMP_TABLE + newVersion;
		String createTableSql = "create table if not exists " + tableName
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "stockCode text not null, stockName text not null, stockAbbr text"
				+ ")";

		database.execSQL(createTableSql);

		String updateTableSql = "insert into " + tableName
				+ "(stockCode,stockName,stockAbbr) values(?,?,?)";
		SQLiteStatement statement = database.compileStatement(updateTableSql);
		// Any exception, such as a missing string when the size is not a multiple of three, skips
		// setTransactionSuccessful, so endTransaction rolls all the inserts back.
		database.beginTransaction();
		try {
			for (int i = 0; i < len; i += 3) {
				statement.bindString(1, content.get(i));
				statement.bindString(2, content.get(i + 1));
				statement.bindString(3, content.get(i + 2));
				statement.executeInsert();
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			database.endTransaction();
		}

		// 查询update是否成功
		String querySql = "SELECT * FROM " + tableName;
		Cursor cursor = database.rawQuery(querySql, null);
		int count = cursor.getCount();
		cursor.close();

		String alterTable = "ALTER TABLE " + tableName + " RENAME TO "
				+ "stocklist";

		// The swap needs exactly size/3 rows, e.g. 2 rows for 6 strings; otherwise the temporary
		// table is dropped and stocklist is kept as it was.
		boolean isSuccess = count == len / 3;
		if (isSuccess) {
			synchronized (mUpdateDBLock) {
				database.execSQL("drop table if exists " + "stocklist");
				// 临时表替换为正式表
				database.execSQL(alterTable);
			}
		} else {
			// 数据库更新失败
			database.execSQL("drop table if exists " + tableName);
		}
		closeDatabase();
	}

	/**
	 * Returns true only if the file opens read-only as an SQLite database.
	 */
	private static boolean checkDataBase(String dbFile) {
		SQLiteDatabase checkDb = null;
		try {
			checkDb = SQLiteDatabase.openDatabase(dbFile, null,
					SQLiteDatabase.OPEN_READONLY);
			return (checkDb != null);
		} catch (SQLiteException e) {
			return false;

		} finally {
			if (null != checkDb)
				checkDb.close();
		}
	}

	private static void checkUpdate(Context context) {
		// 向服务器检查股票表是否需要更新
		DBUpdate.getInstance(context);
	}

	/**
	 * 复制股票表到本地
	 */
	public static void copyDB() {

		// Copies on a new thread, off the caller's thread, in 1024-byte chunks; an existing file
		// that opens is left as it is.
		new Thread() {
			@Override
			public void run() {
				// 记录一下时间
				long startTime = System.currentTimeMillis();
				String dbFlie = DB_PATH + "/" + DB_NAME;
				boolean dbExist = checkDataBase(dbFlie);
				Log.v("jdoe", "dbExist = " + dbExist + " dbFlie = " + dbFlie);
				if (!dbExist) {
					AssetManager am = App.instance().getAssets();
					InputStream is = null;
					OutputStream os = null;
					try {
						is = am.open("stocklist" + ".db");
						File file = new File(DB_PATH);
						if (!file.exists()) {
							file.mkdir();
						}
						os = new FileOutputStream(dbFlie);
						if (is != null && os != null) {
							byte[] buffer = new byte[1024];
							int length = 0;
							while ((length = is.read(buffer)) > 0) {
								os.write(buffer, 0, length);
							}
							os.flush();
							os.close();
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (os != null)
								os.close();
						} catch (IOException e) {
						}
						try {
							if (is != null)
								is.close();
						} catch (IOException e) {
						}
					}
				}

				Log.v("jdoe", "copyDB = "
						+ (System.currentTimeMillis() - startTime));
			};
		}.start();
	}

	public static DBManager getInstance() {
		if (null == mInstance) {
			throw new IllegalStateException(DBManager.class.getSimpleName()
					+ " is not initialized, call initInstance(..) method first.");
		}
		return mInstance;
	}

	/**
	 * Only the first call has any effect. checkUpdate builds DBUpdate, whose constructor runs a
	 * Looper on this thread until its callback quits it, so this call waits for the server's
	 * reply.
	 */
	public static synchronized void initInstance(Context context) {
		if (null == mInstance) {
			mInstance = new DBManager();
			mDBHelper = new DBHelper(context, DB_NAME);
			checkUpdate(context);
		}
	}

	/**
	 * The compareAndSet puts the counter back to 0 when a close arrives with no open reference.
	 */
	public synchronized void closeDatabase() {
		if (mWritableCounter.decrementAndGet() == 0) {
			mDBWrite.close();
			mDBWrite = null;
		}
		mWritableCounter.compareAndSet(-1, 0);
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mWritableCounter.incrementAndGet() == 1) {
			mDBWrite = mDBHelper.getWritableDatabase();
		}
		return mDBWrite;
	}

	/**
	 * 查询
	 * 
	 * @param key 查询字段
	 * @param text 匹配文本
	 * @return 查询结果
	 */
	public Cursor query(String key, String text) {
		// key is joined into the SQL as a column name, while text is bound and wrapped in % so it
		// matches anywhere in the column. The reference opened here stays open for the returned
		// cursor.
		String querySql = "select * from " + "stocklist" + " where " + key
				+ " like ?";
		synchronized (mUpdateDBLock) {
			SQLiteDatabase database = openDatabase();
			return database.rawQuery(querySql, new String[] { "%" + text + "%" });
		}
	}
}
