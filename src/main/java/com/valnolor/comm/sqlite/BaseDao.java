package com.valnolor.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import unnamed.UserPrefs;

/**
 * Read and write handles come from the XmlRequestDao instance. The synchronized methods lock only
 * this object, so separate Dao instances do not serialize against each other.
 */
class BaseDao{
	private SQLiteDatabase readdatabase;  //读操作DB
	private SQLiteDatabase writdatabase;  //写操作DB
	protected String userNO = "";

	protected BaseDao(Context context) {
		XmlRequestDao xmlRequestDao=XmlRequestDao.getInstance(context);
		this.readdatabase=xmlRequestDao.getReaddatabase();
		this.writdatabase=xmlRequestDao.getWritdatabase();
		try {
			// userNO is set only when the current value has at least 160 characters. Otherwise the
			// exception is swallowed and it stays "".
			userNO=UserPrefs.getInstance(context).getCurrent().substring(0,160);
		} catch (Exception e) {
		}
	}

	/**
	 *
	 * @Title save
	 * @Description 保存数据到数据库
	 * @param @param list
	 * @param @param table
	 * @param @return
	 */
	protected synchronized long save(ArrayList<LinkedHashMap<String, String>> list,String table){
		// Sums the row ids returned by insert, not a row count. A failed insert adds -1.
		long success=0;
		writdatabase.beginTransaction();
		try {
			for (LinkedHashMap<String, String> record : list) {
				ContentValues values = new ContentValues();
				Set<String> it=record.keySet();
				for (String s : it) {
					values.put(s, record.get(s));
				}
				// If any insert throws, the transaction is never marked successful, and
				// endTransaction rolls back every row. success still holds the partial sum.
				success+=writdatabase.insert(table, null, values);
			}
			writdatabase.setTransactionSuccessful();
		} catch (Exception e) {
		}
		finally//事务处理
		{
			writdatabase.endTransaction(); //处理完成
		}
		return success;
	}

	/**
	 * @param @param packs
	 * @param @param table
	 * @param @return
	 * @Description 保存数据到数据库
	 */
	protected synchronized long save(List<ContentValues> packs,String table){
		long success=0;
		writdatabase.beginTransaction();
		try {
			for (ContentValues packfield : packs) {
				success+= writdatabase.insert(table, null, packfield);
			}
			writdatabase.setTransactionSuccessful();
		} catch (Exception e) {
		}
		finally//事务处理
		{
			writdatabase.endTransaction(); //处理完成
		}
		return success;
	}

	/**
	 * @param @param pack
	 * @param @param table
	 * @param @return
	 * @Description 保存数据到数据库
	 */
	protected synchronized long save(LinkedHashMap<String, String> pack,String table){
		ContentValues values = new ContentValues();
		Set<String> it=pack.keySet();
		for (String s : it) {
			values.put(s, pack.get(s));
		}
		// No transaction here; returns the new row id or -1.
		return writdatabase.insert(table, null,values);
	}

	/**
	 *
	 * @Title: findFirst
	 * @Description: 取第一行
	 * @param table
	 * @return
	 */
	protected synchronized Cursor findFirst(String table){
		// Returns null when the table is empty. Otherwise the caller owns and must close the
		// cursor.
		Cursor cursor = readdatabase.query(table, null,null,null, "","",null, "");
		if(cursor.moveToFirst()) return cursor;
		cursor.close();
		return null;
	}

	/**
	 * @param @param table
	 * @param @param wherecollum
	 * @param @param whereValue
	 * @param @param limit
	 * @param @return
	 * @Description 按单个条件查找记录
	 */
	protected synchronized Cursor findAll(String table,String wherecollum,String whereValue,String limit){
		// The column name is concatenated into SQL; only the value is bound.
		return readdatabase.query(table, null,wherecollum+"=?", new String[]{whereValue}, null,null,null, limit);
	}

	/**
	 * @param @param table
	 * @param @param wherecollum
	 * @param @param whereArgs
	 * @param @return
	 * @Description 查找记录
	 */
	protected synchronized Cursor findAllDescCursor(String table,String wherecollum, String[] whereArgs){
		// With no args every row is returned and wherecollum is ignored. Otherwise wherecollum is
		// a full selection with ? placeholders.
		Cursor query =(whereArgs==null||whereArgs.length==0)?readdatabase.query(table, null,null,null, "","",null, ""):
			readdatabase.query(table, null,wherecollum, whereArgs, "","",null, "");

		return query;
	}

	/**
	 * @param @param table
	 * @param @param sortColumn
	 * @param @param wherecollum
	 * @param @param whereArgs
	 * @param @return
	 * @Description 查找记录 ，默认降序
	 * （select column from table order by tableName desc limit n）
	 */
	protected synchronized Cursor findAllDescCursor(String table,String sortColumn,String wherecollum, String[] whereArgs,int offset,int pagesize){
		// SQLite reads "a,b" as offset a, count b. For example,
		// 20,10 skips 20 rows and returns the next 10.
		Cursor query =(whereArgs==null||whereArgs.length==0)?readdatabase.query(table, null,null,null, "","",sortColumn+" desc", offset+","+pagesize):
			readdatabase.query(table, null,wherecollum, whereArgs, "","",sortColumn+" desc", offset+","+pagesize);

		return query;
	}

	/**
	 * @param @param table
	 * @param @param column
	 * @param @param wherecolumn 条件列，可多条件，以and连接
	 * @param @param whereArgs
	 * @param @param limit
	 * @param @return
	 * @Description 查找记录，按id降序
	 */
	protected synchronized Cursor findAll(String table,String[] column,String[] wherecolumn, String[] whereArgs,String limit){
		String wherearg=null;
		String[] wherevalue=null;
		if (wherecolumn!=null&&whereArgs!=null&&whereArgs.length!=0&&wherecolumn.length!=0) {
			int length=wherecolumn.length;
			String conditions="";
			for (int i = 0; i < length; i++) {
				conditions+=wherecolumn[i]+"=? and ";
			}
			// For {"a","b"} this yields "a=? and b=? ". whereArgs must supply one value per
			// column, in order.
			wherearg=conditions.substring(0, conditions.lastIndexOf("and"));
			wherevalue=whereArgs;
		}
		// A null table gives a null cursor. Ordering relies on the id column every table gets at
		// creation.
		Cursor query =table==null?null:readdatabase.query(table, column,wherearg, wherevalue, "","","id desc", limit);
		return query;
	}

	/**
	 * @param @param table
	 * @param @param column
	 * @param @param wherecolumn 条件列，可多条件，以and连接
	 * @param @param whereArgs
	 * @param @param limit
	 * @param @param orderby
	 * @param @return
	 * @Description 查找记录，按orderby列降序
	 */
	protected synchronized Cursor findAll(String table,String[] column,String[] wherecolumn, String[] whereArgs,String limit,String orderby){
		String wherearg=null;
		String[] wherevalue=null;
		if (wherecolumn!=null&&whereArgs!=null&&whereArgs.length!=0&&wherecolumn.length!=0) {
			int length=wherecolumn.length;
			String conditions="";
			for (int i = 0; i < length; i++) {
				conditions+=wherecolumn[i]+"=? and ";
			}
			wherearg=conditions.substring(0, conditions.lastIndexOf("and"));
			wherevalue=whereArgs;
		}
		Cursor query =table==null?null:readdatabase.query(table, column,wherearg, wherevalue, "","",orderby+" desc", limit);
		return query;
	}

	/**
	 * @Description: 取该列的最大值
	 * @param @return
	 * @return String
	 */
	protected synchronized String findLarge(String column,String tablename){
		// Returns "0" when the table is empty. Text columns sort lexically, so "9" ranks above
		// "10".
		Cursor query =readdatabase.query(tablename, new String[]{column}, null, null, "", "",column+" desc", "1");
		String value="0";
		if(query.moveToNext())
			value=query.getString(query.getColumnIndex(column));
		query.close();
		return value;
	}



	/**
	 *
	 * @Description: 取id最小记录的该列值
	 * @param @return
	 * @return String
	 */
	protected synchronized String findSmall(String column,String tablename){
		// Value from the row with the lowest id, not the smallest value of the column.
		Cursor query =readdatabase.query(tablename, new String[]{column}, null, null, "", "","id asc", "1");
		String value="0";
		if(query.moveToNext())
			value=query.getString(query.getColumnIndex(column));
		query.close();
		return value;
	}

	/**
	 * @param @param table
	 * @param @return
	 * @Description 获得表的数据总数
	 */
	protected synchronized long getCount(String table){
		long count=0;
		// Table name is concatenated into SQL.
		Cursor cursor =readdatabase.rawQuery("select count(*) from "+table, null);
		while (cursor.moveToNext()) {
			count=cursor.getLong(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * @param @param table
	 * @param @param column
	 * @param @param where
	 * @param @return
	 * @Description 获总数
	 */
	protected synchronized long getCount(String table,String column,String where){
		// where is inlined unquoted, so a text value must carry its own quotes, for example
		// "'abc'".
		Cursor cursor =readdatabase.rawQuery("select count(*) from "+table+" where "+
				column+"="+where,null);
		long count=0;
		while (cursor.moveToNext()) {
			count=cursor.getLong(0);
		}
		cursor.close();
		return count;
	}

	/**
	 *
	 * @Description: 获得按指定列降序的最后一个值；例如id
	 * @param @return
	 * @return String
	 */
	protected synchronized String getlastColumn(String table,String column,String sortColumn){
		// The third argument is the sort column.
		Cursor cursor = readdatabase.query(table, new String[]{column}, null, null,"", "",sortColumn+" desc", "1");
		String value="0";
		while (cursor.moveToNext()) {
			value=cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * @param @param table
	 * @param @param column
	 * @param @param wherecolumn
	 * @param @param wherearg
	 * @param @return
	 * @Description 获仅一个条件的数据, 例如select id as ..  || select id,name,age as...
	 *（select column from table order by tableName desc limit n）
	 */ 
	protected synchronized String getlastColumn(String table,String column,String wherecolumn,
			String[] wherearg){
		// With no args, the column is read from the row with the highest value.
		Cursor cursor =(wherearg==null||wherearg.length==0)?readdatabase.query(table, new String[]{column},null,null, "","",column+" desc", "1"):
			readdatabase.query(table, new String[]{column},wherecolumn+"=?", wherearg, "","",column+" desc", "1");
		String id="0";
		while (cursor.moveToNext()) {
			id=cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * @param @param table
	 * @param @param column
	 * @param @param wherecolumn
	 * @param @param wherearg
	 * @param @return
	 * @Description 获仅第一条的数据, 例如select id as ..  || select id,name,age as...
	 */
	protected synchronized ArrayList<String> getlastColumn(String table,String[] column,String[] wherecolumn,
			String[] wherearg){
		ArrayList<String> group=new ArrayList<String>();
		// A null table returns null, not an empty list.
		if(table==null) return null;
		String conditions="";
		String wherearg_sql=null;
		String[] wherevalue=null;
		if (wherecolumn!=null && wherearg!=null&&wherearg.length!=0&&wherecolumn.length!=0) {
			int length=wherecolumn.length;
			for (int i = 0; i < length; i++) {
				conditions+=wherecolumn[i]+"=? and ";
			}
			wherearg_sql=conditions.substring(0, conditions.lastIndexOf("and"));
			wherevalue=wherearg;
		}
		Cursor cursor =readdatabase.query(table, column,wherearg_sql,wherevalue, "","","id desc", "1");
		while (cursor.moveToNext()) {
			// Values are appended in the order of column. column must be non-null. The list stays
			// empty when no row matches.
			for (String string : column) {
				group.add(cursor.getString(cursor.getColumnIndex(string)));
			}
		}
		cursor.close();
		return group;
	}


	/**
	 * @param @param table
	 * @param @param wherecollum
	 * @param @param whereArgs
	 * @param @return
	 * @Description 删除记录
	 */
	protected synchronized int delete(String table,String wherecollum, String[] whereArgs){
		int delete = readdatabase.delete(table, wherecollum+"=?",whereArgs);

		return delete;
	}

	/**
	 * @param @param table
	 * @param @return
	 * @Description 删除表的所有数据
	 */
	protected synchronized int delete(String table){
		// An empty where clause deletes every row and returns how many.
		int delete = writdatabase.delete(table, "",null);

		return delete;
	}

	/**
	 * @param @return
	 * @Description 返回写操作DB
	 */
	protected synchronized SQLiteDatabase getWriteDatabase(){
		return writdatabase;
	}

	/**
	 * @param table
	 * @param cloumnID
	 * @param value
	 */
	protected synchronized void delete(String table,String cloumnID,long value){
		// Removes every row whose column value is at or below value.
		writdatabase.execSQL("delete from " + table + " where " + cloumnID + "<="+value);
	}

	protected synchronized void delete(String table,String cloumnID,String delete_string){
		writdatabase.execSQL("delete from " + table + " where " + cloumnID + "=?", new Object[]{delete_string});
	}

	protected synchronized void delete(String table,String mobile,String mobile_value,String columId,int status_value){
		readdatabase.execSQL("delete from " + table + " where " + mobile + "=? and "+columId+"<"+status_value, new Object[]{mobile_value});
	}

	protected synchronized void deleteSmall(String table,int pageNumber){

		ArrayList<Integer> values=new ArrayList<Integer>();
		// The pageNumber rows with the lowest id are selected first, then deleted together in one
		// transaction.
		Cursor cursor = readdatabase.query(table, null,null,null, "","","id asc", pageNumber+"");

		while (cursor.moveToNext()) {
			values.add(cursor.getInt(cursor.getColumnIndex("id")));
		}
		cursor.close();
		writdatabase.beginTransaction();
		for (int i : values) {
			writdatabase.execSQL("delete from " + table + " where id ="+i);
		}
		writdatabase.setTransactionSuccessful();
		writdatabase.endTransaction();
	}



	/**
	 * @param @param table
	 * @param @param newValue
	 * @param @param where 更新条件
	 * @param @return
	 * @Description 更新数据
	 */
	@SuppressWarnings("unused")
	protected synchronized int update(String table,ContentValues newValue,LinkedHashMap<String, String> where){
		// Keys are joined with "and" in insertion order, and value[] stays aligned with them. An
		// empty map gives an empty clause, which updates every row.
		int size = where.size();
		int position=0;
		String whereClause="";
		String[] whereValues = new String[size];
		Set<String> it = where.keySet();
		for (String s : it) {
			if(size==1) whereClause=s+"=?";
			else{
				if(size-1==position){
					whereClause+=s+"=?";
				}
				else{
					whereClause+=s+"=? and ";
				}
			}
			whereValues[position]=where.get(s);
			position++;
		}
		return readdatabase.update(table, newValue, whereClause,whereValues);
	}
}
