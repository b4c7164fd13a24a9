/*
 * Maps a millisecond duration onto the two toast lengths: above 2000 gives long and anything else
 * gives short, so 2000 itself is short.
 */
package com.valnolor.cpb.comm;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义时长的提示，duration为毫秒
 */
public class CToast {
	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}
}
