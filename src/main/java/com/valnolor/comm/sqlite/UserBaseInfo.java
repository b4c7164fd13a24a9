/*
 * Stores string pairs in one table, with name_1 as the key and name_2 as the value. Entries are
 * matched by the first 160 characters of their key. saveInfo drops one stored entry that shares
 * that prefix before inserting. updateInfo rewrites such an entry's key in place. getInfo looks an
 * entry up by the 160-character prefix and returns the full stored key.
 */
package com.valnolor.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * user基本信息缓存
 */
public class UserBaseInfo extends BaseDao{
    public static final String table = "abc_w";
    public static final String name_1 = "name_1";
    public static final String name_2 = "name_2";
    
	private static UserBaseInfo instance;
    private Context context;
	
	public static UserBaseInfo instance(Context context){
		if(instance == null){
			instance = new UserBaseInfo(context);
		}
		return instance;
	}


	private UserBaseInfo(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Delegates to saveInfo with no extra logic.
	 */
	public void updateT(String key, String value){
		saveInfo(key, value);
	}
	

	/**
	 * Removes at most one earlier entry that shares the first 160 characters with key, then
	 * inserts the new pair.
	 */
	public void saveInfo(String key ,String value){
		ArrayList<String> list = getAllInfo();
		for (int i = 0; i <list.size(); i++) {
			// The new key and every stored key must be at least 160 characters long, or
			// subSequence or substring throws StringIndexOutOfBoundsException; String.subSequence
			// yields a String, so equals compares text.
			if(key.subSequence(0, 160).equals(list.get(i).substring(0, 160))){
				deleteItem(list.get(i));
				break;
			}
		}
        LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
        map.put(name_1, key);
        map.put(name_2, value);
        save(map, table);
        deleteInactivityItem();
	}
	
	public void updateInfo(String key){
		ArrayList<String> list = getAllInfo();
		String rekey = "";
		for (int i = 0; i <list.size(); i++) {
			if(key.subSequence(0, 160).equals(list.get(i).substring(0, 160))){
				rekey = list.get(i);
				break;
			}
		}
		ContentValues values = new ContentValues();
		// Only the key column is replaced, so the value survives. If a stored key is prefix + "A"
		// and the new key is prefix + "B", that row's key becomes prefix + "B".
		values.put(name_1, key);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(name_1 , rekey);
        update(table, values, map);
	}
	
	public void deleteItem(String key){
		delete(table , name_1, key);
	}
	
	public void deleteTable(){
		delete(table,"", new String[0]);
	}
	
	public Cursor getAllMsgCursor(){
		// getAllInfo keeps this cursor's row order, and saveInfo, updateInfo and getInfo all stop
		// at the first match in that order.
		return findAllDescCursor(table, null, null);
	}
	
	public String getlastColumn(String column, String sortColumn){
		return getlastColumn(table, column, sortColumn);
	}


	public ArrayList<String> getAllInfo() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = getAllMsgCursor();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex(name_1)));
		}
		cursor.close();
		return list;
	}




	public void deleteInactivityItem() {
		long count = getCount(table);
		if(count > 7){
			String min = findSmall(name_2, table);
			if(!min.equals("0")){
			}
			
		}
		
	}
	/**
	 * 从数据库中查找需要的值
	* @param string
	* @return
	 */
	public String getInfo(String string) {
		ArrayList<String> list = getAllInfo();
		String backMessage = "";
		for (int i = 0; i <list.size(); i++) {
			// The argument is compared with the whole 160-character prefix, so only a string of
			// exactly that length can match. The result is the full stored key, not its name_2
			// value, and it is empty when nothing matches.
			if(string.equals(list.get(i).substring(0, 160))){
				backMessage = list.get(i);
				break;
			}
		}
		return backMessage;
	}
}
