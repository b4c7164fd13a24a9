/*
 * Serves a list of strings to a wheel by index, counting a null list as empty and reporting no
 * maximum length (-1).
 */
package com.valnolor.cpb.wheel;

import java.util.List;

/**
 * Address adapter
 */
public class AddressInfoAdapter implements WheelAdapter {

    /** The default length */
    public static final int DEFAULT_LENGTH = -1;
    
    // items
    private List<String> items;

    /**
     * Constructor
     *
     */
    public AddressInfoAdapter(List<String> items) {
        super();

        this.items = items;
    }

    public String getItem(int index) {
        // Unlike getItemsCount, this does not guard against a null list; an out-of-range index
        // throws IndexOutOfBoundsException.
        return items.get(index);
    }
    
    public int getItemsCount() {
    	return items!=null?items.size():0;
    }
    
    public int getMaximumLength() {
    	return DEFAULT_LENGTH;
    }
}
