/*
 * Typed accessors over a SharedPrefsStore file named "lock_prefs" for lock-screen state: member
 * id, phone number, an account string, a remaining-count value and three flags. Each getter
 * supplies its own default when the key was never written. newInstance returns a fresh object on
 * every call, unlike the UserPrefs singleton.
 */
package unnamed;

import android.content.Context;

public class LockPrefs extends SharedPrefsStore {

    /**
     * These fields hold preference key names, not the stored values.
     */
    private String memberId = "member_id";
    private String showLock = "show_lock";
    private String leaveNum = "leave_num";
    private String setFlag = "set";

    private String resetFlag = "reset";
    private String phoneNum = "phone_num";
    private String sameAccount = "same_account";

    public static LockPrefs newInstance(Context context) {
        return new LockPrefs(context);
    }

    protected LockPrefs(Context context) {
        super(context, "lock_prefs");
    }

    public boolean getResetFlag() {
        // Unset flags read as false.
        return getBoolean(resetFlag, false);
    }

    public void setLeaveNum(int num) {
        putInt(leaveNum, num);
    }

    public int getLeaveNum() {
        // Reads as 5 until setLeaveNum stores a value.
        return getInt(leaveNum, 5);
    }

    public void setResetFlag(Boolean value) {
        putBoolean(resetFlag, value);
    }

    public void setMemberId(String memId) {
        putString(memberId, memId);
    }

    public String getMemberId() {
        // Unset strings read as empty.
        return getString(memberId, "");
    }

    public void setSetFlag(Boolean flag) {
        putBoolean(setFlag, flag);
    }

    public boolean getSetFlag() {
        return getBoolean(setFlag, false);
    }

    public void setPhoneNum(String num) {
        putString(phoneNum, num);
    }

    public String getPhoneNum() {
        return getString(phoneNum, "");
    }

    public void setShowLock(Boolean value) {
        putBoolean(showLock, value);
    }

    public Boolean getShowLock() {
        return getBoolean(showLock, false);
    }

    public void setSameAccount(String key) {
        putString(sameAccount, key);
    }

    public String getSameAccount() {
        return getString(sameAccount, "");
    }

}
