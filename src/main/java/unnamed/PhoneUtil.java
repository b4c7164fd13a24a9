/*
 * Phone-call helpers. confirmCall shows a CDialog asking to confirm the number and dials only on
 * OK. isPhoneCallAvailable checks the SIM state, and showCallUnavailable shows a message that
 * calls cannot be made.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.valnolor.cpb.customview.CDialog;

public class PhoneUtil {

    public static void confirmCall(final String phoneNumber, final Context context) {
        CDialog dialog = new CDialog(context);
        dialog.setMsg("确认拨打手机" + phoneNumber);
        dialog.setClickDialogListener(new CDialog.ClickDialog() {
            @Override
            public void OkClick() {
                // Cancel does nothing, so this dialog is the only step before dialing.
                dial(phoneNumber, context);
            }

            @Override
            public void CancelClick() {
            }
        });
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    public static boolean isPhoneCallAvailable(Context context) {
        boolean available = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The method returns true exactly when the SIM reports ready.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            available = true;
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                available = true;
            }
        }
        return available;
    }

    public static void showCallUnavailable(Context context) {
        CDialog dialog = new CDialog(context);
        dialog.setMsg("无法拨打电话，请确认拨打电话功能是否正常");
        dialog.show();
    }

    private static void dial(String phoneNumber, Context context) {
        // ACTION_CALL starts the call directly rather than opening the dialer, and it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }
}
