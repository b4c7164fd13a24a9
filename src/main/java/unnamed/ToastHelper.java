/*
 * Process-wide singleton that reuses one Toast, so repeated calls update the same toast's text and
 * duration rather than creating a new one each time.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valnolor.cpb.comm.App;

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
        // The application Context is compared by reference. A different one always gets a fresh Toast.
        Context appContext = context.getApplicationContext();
        if (toast == null || this.context != appContext)
            toast = Toast.makeText(appContext, text, duration);
        else {
            // Reusing the toast only updates duration and text; any gravity set by showBottomToast
            // stays on it.
            toast.setDuration(duration);
            toast.setText(text);
        }
        this.context = appContext;
        return toast;
    }

    public Toast showBottomToast(Context context, String text, int duration) {
        // Goes through makeToast, then anchors the toast to the bottom, raised by the pixel value
        // App.dip2px returns for 60 dip.
        toast = makeToast(context, text, duration);
        if (toast != null) {
            int y = App.instance().dip2px(60.0F);
            toast.setGravity(Gravity.BOTTOM, 0, y);
        }
        return toast;
    }
}
