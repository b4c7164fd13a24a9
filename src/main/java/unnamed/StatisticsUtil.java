/*
 * Sends one named event id to the Umeng analytics agent.
 */
package unnamed;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class StatisticsUtil {

	public static void trackEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

}
