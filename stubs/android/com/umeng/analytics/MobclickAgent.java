/*
 * Stand-in for the analytics SDK's MobclickAgent (the SDK can't be had). Only the member the app
 * calls: onEvent logs the event under the tag "MobclickAgent" and keeps nothing else.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "onEvent " + eventId + " (" + context.getPackageName() + ")");
    }
}
