/*
 * Receives a wheel's old and new values when its value changes.
 */
package com.valnolor.cpb.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
