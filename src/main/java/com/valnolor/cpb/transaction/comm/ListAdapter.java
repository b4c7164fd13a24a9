/*
 * Uses the same row-adapter scheme as ArrayListAdapter but accepts any List. getView records
 * whether convertView was recycled and then delegates to the subclass's getItemView. setList
 * replaces the list and notifies observers, and a null list counts as empty.
 */
package com.valnolor.cpb.transaction.comm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<T> extends BaseAdapter{
    
	protected Context mContext;
	protected List<T> mList;
	private boolean fullScreen=false;
	
	public ListAdapter(Context context){
		this(context,null);
	}
	public ListAdapter(Context context,List<T> list){
		mContext=context;
		mList=list;
	}
	@Override
	public int getCount() {
		return mList!=null?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
	
		return mList==null?null:mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);


	public List<T> getList() {
		return mList;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
	
	public synchronized void setList(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Copies the array into a new ArrayList in the same order; a null array throws
	 * NullPointerException at list.length.
	 */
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
