/*
 * Handles a WebActivity's title-bar buttons: the left button finishes the activity, and the right
 * button does nothing.
 */
package unnamed;

import android.view.View;

import com.valnolor.cpb.customview.CTitle;
import com.valnolor.cpb.transaction.WebActivity;

public class WebActivityTitleClick implements CTitle.TitleClick {
	final WebActivity activity;

	public WebActivityTitleClick(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void leftClick(View view) {
		activity.finish();
	}

	@Override
	public void rightClick(View view) {
	
	}

}
