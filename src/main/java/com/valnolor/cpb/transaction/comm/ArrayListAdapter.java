/*
 * Base adapter that backs a list view with an ArrayList and leaves row building to subclasses
 * through getItemView, which getView calls after noting whether a recycled row was passed in.
 * Count and item lookup read the list and treat a null list as empty. setList swaps the list and
 * calls notifyDataSetChanged so the view redraws.
 */
package com.valnolor.cpb.transaction.comm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<T> mList;
	private boolean fullScreen=false;

	public ArrayListAdapter(Context context) {
		this(context, null);
	}

	public ArrayListAdapter(Context context, ArrayList<T> list) {
		mContext = context;
		mList = list;
	}

	public void clearList() {
		// Only a non-empty list is replaced; a null list stays null because getCount reports 0 for
		// it.
		if (getCount() > 0)
			setList(new ArrayList<T>());
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract View getItemView(int position, View convertView,
			ViewGroup parent);

	public ArrayList<T> getList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// isFullScreen reports true after the latest getView call received a recycled convertView,
		// and false after it received none.
		if(convertView==null){
			fullScreen=false;
		}else{
			fullScreen=true;
		  
		}
		   return getItemView(position, convertView, parent);
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public synchronized void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setList(T[] list) {
		ArrayList<T> arrList = new ArrayList<T>(list.length);
		for (T t : list) {
			arrList.add(t);
		}
		setList(arrList);
	}
	
	
	public interface IFullScreen{
		boolean iCallBack();
	}
}
