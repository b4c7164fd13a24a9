/*
 * Static UI helpers shared across screens. They build the nickname fragment and start the
 * lock-pattern activity using the same argument keys, and clear or read values in UserPrefs and in
 * a separate "checkstandSave" preferences file. Other helpers show and hide the soft keyboard,
 * load head images, parse numbers leniently, format amounts and pick an update dialog from a
 * version-check response. Most of them reach storage through App.instance() and the UserPrefs
 * singleton, so the application must be set up first.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnolor.cpb.R;
import com.valnolor.cpb.comm.App;
import com.valnolor.cpb.comm.CEditText;
import com.valnolor.cpb.lock.LockPatternActivity;
import com.valnolor.cpb.user.login.mode.VersionCheckingRes;

import java.util.Timer;
import java.util.TimerTask;

public class UiUtil {

    // 显示密码设置锁屏界面
    public static  Fragment createSetNickNameFragment(boolean isSet,String wbId,String memId,String serverTime) {
        // Packs the four values under keys named like the parameters.
        SetNickNameFragment fragment = new SetNickNameFragment();
        Bundle b = new Bundle();
        b.putBoolean("isSet", isSet);
        b.putString("memId", memId);
        b.putString("wbId", wbId);
        b.putString("serverTime", serverTime);
        fragment.setArguments(b);
        return fragment;
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    public static final void clearSessionIfNoFlag() {
        UserPrefs prefs = UserPrefs.getInstance(App.instance());
        // Only an empty or missing flag clears session and current. Because setCurrent stores ""
        // without touching prior, the prior copy of the gesture string survives.
        if (UiUtil.nullToEmpty(prefs.getFlag()).equals("")) {
            prefs.setSession("");
            prefs.setCurrent("");
            prefs.commit();
        }
    }

    /**
     * Committed at once, so a later clearSessionIfNoFlag sees the empty flag.
     */
    public static final void clearFlag() {
        UserPrefs prefs = UserPrefs.getInstance(App.instance());
        prefs.setFlag("");
        prefs.commit();
    }

    public static void startLockPattern(Activity context, boolean isSet, String wbId,
                                        String memId, String serverTimeStr, String head, String nickName) {
        Intent intent = new Intent();
        // Starts LockPatternActivity for a result with request code 1, so the caller's
        // onActivityResult receives it under that code. The head URL and nickname are saved after
        // the launch, before this method returns.
        intent.setClass(context, LockPatternActivity.class);
        intent.putExtra("wbId", wbId);
        intent.putExtra("isSet", isSet);
        intent.putExtra("memId", memId);
        intent.putExtra("serverTime", serverTimeStr);
        context.startActivityForResult(intent,
                1);
        UserPrefs.getInstance(context).setHeadUrl(head);
        UserPrefs.getInstance(context).setNickname(nickName);
        UserPrefs.getInstance(context).commit();
    }

    public static final void showNoRecord(Activity context, String string) {
        // The activity's layout must contain a TextView with id no_record; otherwise the lookup
        // returns null and the next call throws.
        TextView view = (TextView) context.findViewById(R.id.no_record);
        view.setVisibility(View.VISIBLE);
        view.setText(string);
    }

    public static final void focusAndShowKeyboard(final Activity context,
                                                  final EditText edit) {
        edit.requestFocus();
        edit.setFocusable(true);
        edit.setFocusableInTouchMode(true);
        // After 600 ms the keyboard is shown on a Timer thread. It stays shown if already visible.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) context
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Each call creates its own Timer instance for this single delayed task.
                inputManager.showSoftInput(edit, 0);
            }
        }, 600);
    }

    public static final void saveCheckstandValue(String key, String value) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, and its boolean result is
        // ignored.
        SharedPreferences sPrefs = App.instance().getSharedPreferences(
                "checkstandSave", 0);
        SharedPreferences.Editor editor = sPrefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static final String getCheckstandValue(String key) {
        SharedPreferences sPrefs = App.instance().getSharedPreferences(
                "checkstandSave", 0);
        // Keys that were never saved read back as an empty string.
        return sPrefs.getString(key, "");
    }

    public static final void showKeyboard(Activity context, EditText edit) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(edit, 0);
    }

    /**
     * There are two overloads because the two CEditText types come from different packages; both
     * hide the keyboard for the field's window.
     */
    public static void hideCustomViewKeyboard(Activity mContext, CEditText editText){
        InputMethodManager imm = (InputMethodManager)  mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }
    public static void hideCustomViewKeyboard(Activity mContext, com.valnolor.cpb.customview.CEditText editText){
        InputMethodManager imm = (InputMethodManager)  mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    public static void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static String pendingText;

    public static void loadUserHead(ImageView img) {

        // With an empty head URL the default drawable is set as the view's background. Otherwise
        // ImageLoader fetches the image and falls back to the same user head default on failure.
        if (UserPrefs.getInstance(App.instance()).getHeadUrl().equals("")) {
            img.setBackgroundResource(R.drawable.user_head_default);
        } else {
            ImageLoader imgLoader = new ImageLoader();
            String url = UserPrefs.getInstance(App.instance()).getHeadUrl();
            imgLoader.load(img, url);
        }
    }

    public static void loadTransactionHead(ImageView img) {

        LogUtil.logError("GlobalInfo", "url="+UserPrefs.getInstance(App.instance()).getHeadUrl());
        // Unlike loadUserHead, this sets the image rather than the background and uses a
        // transaction default. A failed load still falls back to ImageLoader's user head default.
        if (UserPrefs.getInstance(App.instance()).getHeadUrl().equals("")) {
            img.setImageResource(R.drawable.transaction_side_head_default);
        } else {
            ImageLoader imgLoader = new ImageLoader();
            String url = UserPrefs.getInstance(App.instance()).getHeadUrl();
            imgLoader.load(img, url);
        }
    }

    public static int toInt(String integer) {
        // Null or empty gives 0; any other non-integer text, such as "12.5" or " 3", throws
        // NumberFormatException.
        if (integer == null || integer.equals("")) {
            return 0;
        }
        return Integer.parseInt(integer);
    }


    public static double toDouble(String d) {
        // Same rule as toInt: null or empty gives 0, and other unparseable text throws
        // NumberFormatException.
        if (d == null || d.equals("")) {
            return 0;
        }
        return Double.parseDouble(d);
    }


    public static float toFloat(String f) {
        if (f == null || f.equals("")) {
            return 0;
        }
        return Float.parseFloat(f);
    }

    // Shows the integer part larger than the decimal part
    public static SpannableString formatAmount(String estr) {
        // Without "." the whole string is 27dp; null or empty becomes "0.00". For "12.50", "12" is 27dp and
        // ".50" is 20dp.
        String str = estr == null || estr.equals("") ? "0.00" : estr;
        int index = str.indexOf(".");
        if (index < 0) index = str.length();
        SpannableString spannable=new SpannableString(str);
        spannable.setSpan(new AbsoluteSizeSpan(27, true), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Skipped when there is no dot, since the span would then be empty.
        if (index < str.length())
        spannable.setSpan(new AbsoluteSizeSpan(20, true), index, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static final void  showUpdateDialog(Activity context,VersionCheckingRes.Body b) {
        // Type "1" offers an optional update, shown only when needsUpdate returns true for the
        // newest version. Type "2" shows an update dialog that cannot be cancelled. A null body or
        // any other type shows nothing.
        if (b != null) {
            if ("1".equals(b.type) && UpdateDialogHelper.needsUpdate(context, UiUtil.nullToEmpty(b.newestVersion))) {
                UpdateDialogHelper updateDialog = new UpdateDialogHelper(context);
                updateDialog.showConfirmDialog(b.releaseNotes, b.url, UiUtil.nullToEmpty(b.newestVersion));
            } else if ("2".equals(b.type)) {
                UpdateDialogHelper updateDialog = new UpdateDialogHelper(context);
                updateDialog.setCancelable(false);
                updateDialog.showUpdateDialog(b.releaseNotes, b.url, UiUtil.nullToEmpty(b.newestVersion));
            }
        }
    }


}
