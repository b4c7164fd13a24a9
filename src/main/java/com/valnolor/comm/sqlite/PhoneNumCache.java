/*
 * Caches phone numbers together with an image URL and a server time in one table. savePhoneNum
 * inserts a number only when getAllPhones does not already list it. After an insert it calls
 * deleteInactivityItem, which trims the table once more than two rows exist. It then always
 * refreshes the time and image of that number through updateTIME. All lookups walk the full cursor
 * from getAllMsgCursor and close it before returning.
 */
package com.valnolor.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PhoneNumCache extends BaseDao{
	public String table = "phone_num_cache";
	/**
	 * Column names are public instance fields rather than constants, so every query reads them
	 * through the instance, and reassigning one changes the column this object uses.
	 */
	public String PHONENUM = "phone_num";
	public String IMAGEURL = "imageurl";
	public String TIME = "server_time";
	
	private static PhoneNumCache instance;
	
	/**
	 * Lazily creates one shared instance from the first context passed; contexts passed on later
	 * calls are ignored.
	 */
	public static PhoneNumCache instance(Context context){
		if(instance == null){
			instance = new PhoneNumCache(context);
		}
		return instance;
	}

	public PhoneNumCache(Context context){
		super(context);
	}
	

	/**
	 * 插入手机号码数据
	* @param phone_num
	* @param imageURL
	* @param server_time
	 */
	public void savePhoneNum(String phone_num, String imageURL, String server_time){
		// A null number is ignored completely, so nothing is inserted or updated.
		if(phone_num != null){
			// The duplicate check is an exact string match over every stored number, so "123" and
			// "+123" count as different entries.
			if(!getAllPhones().contains(phone_num)){
				//如果没有，则保存
				LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
		        map.put(PHONENUM, phone_num);
		        map.put(IMAGEURL, imageURL);
		        map.put(TIME, server_time);
		        save(map, table );
		        // The row count is checked after the insert, so the third distinct number is the
		        // first to trigger one deleteSmall call, and each save removes at most one row.
		        deleteInactivityItem();//把之前存在的删除了，保留最新的两个
			}
	        // Runs for new and existing numbers alike; for a new row it rewrites the values just
	        // inserted, and for a known number it refreshes its time and image.
	        updateTIME(phone_num, server_time, imageURL);//更新时间，防止重复删除
		}
		
	}
	
	
	public void deleteItem(String phone_num){
		delete(table , PHONENUM, phone_num);
	}
	
	public Cursor getAllMsgCursor(){
		// TIME is passed as the last argument to findAll, and updatePhone relies on the resulting
		// row order to pick its first element.
		return findAll(table, null, null, null, null, TIME);
	}
	
	
	/**
	 * 从数据库都出所有的phones
	* @return
	 */
	public ArrayList<String> getAllPhones(){
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = getAllMsgCursor();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(cursor.getColumnIndex(PHONENUM)));
			cursor.getString(cursor.getColumnIndex(TIME));
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 判断手机号码是否已缓存
	* @param phonenum
	* @return
	 */
	public boolean isCache(String phonenum){
		// phonenum must be non-null because equals is called on it; a stored null number never
		// matches.
		boolean b = false;
		Cursor cursor = getAllMsgCursor();
		while (cursor.moveToNext()) {
			String s = cursor.getString(cursor.getColumnIndex(PHONENUM));
			if(phonenum.equals(s)){
				b = true;
				break;
			}
		}
		cursor.close();
		return b;
	}
	
	private void deleteInactivityItem() {
		long count = getCount(table);
		if(count > 2){
			deleteSmall(table,1); //删除第一条
		}
	}


	/**
	 * 根据手机号码查出相应的头像URL
	* @param phoneNum
	* @return
	 */
	public String getImage(String phoneNum){
		// The URL is the first element of the list getlastColumn returns for the matching number.
		return getlastColumn(table,new String[]{IMAGEURL},new String[]{PHONENUM},new String[]{phoneNum}).get(0);
	}
	
	/**
	 * 跟新image字段
	* @param phoneNum
	* @param imageUrl
	 */
	public void updateImage(String phoneNum, String imageUrl){
		ContentValues values = new ContentValues();
		values.put(IMAGEURL, imageUrl);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(PHONENUM , phoneNum);
        // Only the image column changes; rows are matched by their phone number.
        update(table, values, map);
	}
	
	
	/**
	 * 跟新服务器时间字段和image字段
	* @param phoneNum
	* @param server_time
	* @param imageURL
	 */
	public void updateTIME(String phoneNum, String server_time, String imageURL){
		ContentValues values = new ContentValues();
		values.put(TIME, server_time);
		values.put(IMAGEURL, imageURL);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put(PHONENUM , phoneNum);
        update(table, values, map);
	}
	/**
	 * 跟新phone_num字段
	* @param rePhone
	* @param phoneNum
	 */
	public void updatePhone(String rePhone, String phoneNum){
		ContentValues values = new ContentValues();
		values.put(PHONENUM, phoneNum);
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		/**
		 * 按服务器时间正序排列，取第一个
		 */
		ArrayList<String> tempList = getAllPhones();
		
		// The row renamed is the first entry of getAllPhones, not one chosen from rePhone; the
		// table must hold at least one row, or get(0) throws IndexOutOfBoundsException.
		String maxPhone = tempList.get(0);
		
        map.put(PHONENUM, maxPhone);
        update(table, values, map);
        
        
	}
	
	
	
}
