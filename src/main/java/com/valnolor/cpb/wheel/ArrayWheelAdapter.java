/*
 * Serves an array of items to a wheel as text, shortening long entries to fit the screen. The rule
 * used depends on two static flags in AddDrawCashActivity, read on every getItem call, and the
 * width comes from the Display captured by the one-argument constructor.
 */
package com.valnolor.cpb.wheel;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.cpbBalance.AddDrawCashActivity;

public class ArrayWheelAdapter <T> implements WheelAdapter {
    
    public static final int DEFAULT_LENGTH = -1;
    
    // items
    private T items[];
    // length
    private int length;
    private Display display;
    
    
    public ArrayWheelAdapter(T items[]) {
        this(items, DEFAULT_LENGTH);
        WindowManager windowManager = (WindowManager)App.instance(). getSystemService(Context.WINDOW_SERVICE);
	    display = windowManager.getDefaultDisplay();
    }

    
    /**
     * Leaves display null, so getItem throws a NullPointerException whenever either flag is set.
     */
    public ArrayWheelAdapter(T items[], int length) {
        // setup data
        this.items = items;
        this.length = length;
    }
    
    /*
     * Items longer than the visible width keep their tail, prefixed with "..".
     */
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
        	if(AddDrawCashActivity.opeanBranchBank){
        		int displayWidthPx = display.getWidth();
        		
        		// Converts the width with px2dip, divides by 20 and subtracts one: a converted
        		// width of 360 gives 17 characters.
        		int maxChars =  App.instance().px2dip(displayWidthPx)/20 -1;
        		int left= 2;
        		// A longer entry keeps its last maxChars-2 characters after "..", so it ends up
        		// maxChars long: with 17, a 25-character entry becomes ".." plus its last 15. If
        		// maxChars is below 2, substring's start exceeds the length and throws.
        		if(items[index].toString().length() > maxChars)
        			return ".."+items[index].toString().substring(items[index].toString().length()-(maxChars - left), items[index].toString().length());
        		return items[index].toString();
        	}else if(AddDrawCashActivity.opeanAddress){
        		int displayWidthPx = display.getWidth()-App.instance().dip2px(0);
        		// Integer steps from left to right: 1080 px gives 540, then 3780, then 756 px.
        		int textWidthPx =displayWidthPx/2*7/5;
        		int maxChars =  App.instance().px2dip(textWidthPx)/20 -1;
        		int left= 2;
        		if(items[index].toString().length() > maxChars)
        			return ".."+items[index].toString().substring(items[index].toString().length()-(maxChars - left), items[index].toString().length());
        		return items[index].toString();
        	}
        	return items[index].toString();
        }
        // An out-of-range index yields null instead of throwing, as the WheelAdapter contract
        // allows.
        return null;
    }
    
    public int getItemsCount() {
        return items.length;
    }
    
    public int getMaximumLength() {
        return length;
    }
}
