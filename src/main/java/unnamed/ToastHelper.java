package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valnolor.cpb.comm.App;

/**
 * Singleton that reuses one Toast while the same Context is passed, updating its text and duration
 * instead of building a new one.
 */
public class ToastHelper {
    private Toast toast = null;
    private Context context;

    private static ToastHelper instance = null;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        if (instance == null)
            instance = new ToastHelper();
        return instance;
    }

    public Toast makeToast(Context context, String text, int duration) {
        // The Context is compared by reference. A different Context always gets a fresh Toast.
        if (toast == null || this.context != context)
            toast = Toast.makeText(context, text, duration);
        else {
            toast.setDuration(duration);
            toast.setText(text);
        }
        this.context = context;
        return toast;
    }

    public Toast showBottomToast(Context context, String text, int duration) {
        toast = makeToast(context, text, duration);
        if (toast != null) {
            // Places the toast 60dp above the bottom edge.
            int y = App.instance().dip2px(60.0F);
            toast.setGravity(Gravity.BOTTOM, 0, y);
        }
        return toast;
    }
}
