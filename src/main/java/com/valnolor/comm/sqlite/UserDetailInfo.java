/*
 * Caches user profile records as GetUserInfo.Body objects. saveInfo deletes any stored row with
 * the same id, inserts the new row and trims the table once it holds more than seven rows.
 * getAllInfo maps cursor rows back into Body objects, and getInfo searches that list by id.
 */
package com.valnolor.comm.sqlite;

import android.content.Context;
import android.database.Cursor;

import com.valnolor.cpb.user.mode.GetUserInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * User账户基本信息缓存
 */
public class UserDetailInfo extends BaseDao{

	private static UserDetailInfo instance;
    public static final String table = "detail";
    public static final String ID_U = "id_u";
    public static final String NUM = "num";
    public static final String LOGO_URL = "url";
    public static final String NAME = "name";
	
	public static UserDetailInfo instance(Context context){
		if(instance == null){
			instance = new UserDetailInfo(context);
		}
		return instance;
	}


	public UserDetailInfo(Context context) {
		super(context);
	}


	public void saveInfo(GetUserInfo.Body bean){
        ArrayList<GetUserInfo.Body> list = getAllInfo();
        for(int i = 0; i < list.size(); i++){
        	// bean.id must be non-null since equals is called on it; only the first matching id is
        	// deleted.
        	if(bean.id.equals(list.get(i).id)){
        		deleteItem(list.get(i).id);
        		break;
        	}
        }
        LinkedHashMap<String, String> map=new LinkedHashMap<String, String>();
        map.put(ID_U, bean.id);
        map.put(NUM, bean.mobile);
        map.put(LOGO_URL, bean.headImgURL);
        map.put(NAME, bean.realName);
        save(map, table );
        deleteInactivityItem();
	}


	private void deleteInactivityItem() {
		long count = getCount(table);
		// With the limit of seven, the eighth stored user triggers one deleteSmall call per save.
		if(count > 7){
			deleteSmall(table ,  1);
		}
	}
	
	private void deleteItem(String id_u){
		delete(table , ID_U, id_u);
	}

    public Cursor getAllMsgCursor(){
    	// Reads go through findAllDescCursor with "id", 0 and 7 as arguments, so getAllInfo and
    	// getInfo see only the rows this cursor returns.
    	return findAllDescCursor(table, "id", null, null, 0, 7);
    }
    public ArrayList<GetUserInfo.Body> getAllInfo() {
		ArrayList<GetUserInfo.Body> list = new ArrayList<GetUserInfo.Body>();
		Cursor cursor = getAllMsgCursor();
		while (cursor.moveToNext()) {
			GetUserInfo.Body user = new GetUserInfo.Body();
			// Column-to-field mapping mirrors saveInfo: ID_U to id, LOGO_URL to headImgURL, NUM to
			// mobile and NAME to realName.
			user.id = (cursor.getString(cursor.getColumnIndex(ID_U)));
			user.headImgURL = (cursor.getString(cursor.getColumnIndex(LOGO_URL)));
			user.mobile = (cursor.getString(cursor.getColumnIndex(NUM)));
			user.realName = (cursor.getString(cursor.getColumnIndex(NAME)));
			list.add(user);
		}
		cursor.close();
		return list;
	}
	public GetUserInfo.Body getInfo(String id_u){
		// Returns null when no cached id matches; id_u must be non-null.
		GetUserInfo.Body user = null;
		ArrayList<GetUserInfo.Body> list = getAllInfo();
		for(int j = 0; j < list.size(); j++){
			if(id_u.equals(list.get(j).id)){
				user = list.get(j);
				break;
			}
		}
		return user;
	}
}
