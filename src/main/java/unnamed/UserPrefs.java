/*
 * A process-wide typed store over the SharedPrefsStore file "UserPrefs". It holds the device id,
 * the session, the encrypted gesture string and its prior copy, profile fields, last-used values,
 * a flag and product-type data. getInstance creates one instance on the first call and returns it
 * after that, so the first context passed is the one kept. Each accessor maps to a fixed key,
 * except saveLastPage and the product-type data, whose keys are built at call time.
 */
package unnamed;

import android.content.Context;

public class UserPrefs extends SharedPrefsStore {

    private static UserPrefs instance;

    private UserPrefs(Context context) {
        super(context, "UserPrefs");
    }

    public static UserPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new UserPrefs(context);
        }
        return instance;
    }

    private String openUdid = "open_udid";

    public void setOpenUdid(String mac) {
        // Stores the device id in the form OpenUDID saves it, without the "a" prefix that
        // getOpenUDID adds.
        putString(openUdid, mac);
    }

    public String getOpenUdid() {
        return getString(openUdid, "");
    }

    private String session = "session";

    public void setSession(String session) {
        putString(this.session, session);
    }

    public String getSession() {
        return getString(session, "");
    }

    private String cacheCode = "cache_code";

    private String activeTime = "active_time";

    private String token = "token";

    private String current = "current";

    // Stores the current value and, when non-empty, also keeps it as the prior value
    public void setCurrent(String current) {
        putString(this.current, current);
        // So clearing current leaves the last non-empty value in prior.
        if (current != null && !"".equals(current)) {
            setPrior(current);
        }
    }

    public void saveLastPage(String tag, int page) {
        // The tag is trimmed before the suffix is added, so " news " and "news" share the key
        // "news_last_page"; a null tag throws.
        putInt(tag.trim() + "_last_page", page);
    }

    public String getCurrent() {
        // Empty when never set or after a clear; PasswordEncrypt treats any length other than 480
        // as no gesture.
        return getString(current, "");
    }

    private String prior = "prior";

    public void setPrior(String prior) {
        putString(this.prior, prior);
    }

    public void setUuid(String uuid) {
        putString("uuid", uuid);
    }

    public String getUuid() {
        return getString("uuid", "");
    }

    public void setNickname(String nickname) {
        putString("nickname", nickname);
    }

    public String getNickname() {
        return getString("nickname", "");
    }

    private String userName = "user_name";

    public void setMemberId(String memId) {
        putString("member_id", memId);
    }

    public String getMemberId() {
        return getString("member_id", "");
    }

    public void setHeadUrl(String headUrl) {
        putString("headurl", headUrl);
    }

    public String getHeadUrl() {
        return getString("headurl", "");
    }

    private String profitRate = "profit_rate";

    private String profitRateTimes = "profit_rate_times";

    private String newsPush = "news_push";

    private String earnMoneyTimeOut = "earn_money_time_out";

    private String imgSave = "img_save";

    public void setDbVersion(String string) {
        putString("db_version", string);
    }

    public String getDbVersion() {
        // A missing value reads as "0" rather than an empty string.
        return getString("db_version", "0");
    }

    public void setLastMember(String string) {
        putString("last_member", string);
    }

    public String getLastMember() {
        return getString("last_member", "");
    }

    public void setLastStock(String string) {
        putString("last_stock", string);
    }

    public String getLastStock() {
        return getString("last_stock", "");
    }

    private String testDivude = "test_divude";

    private String showLock = "is_show_lock";

    public void setShowLock(Boolean show) {
        putBoolean(showLock, show);
    }

    public Boolean getShowLock() {
        return getBoolean(showLock, false);
    }

    private String photoSaveImageUrl = "photo_save_image_url";
    private String currentTime = "current_time";
    private String productType = "product_type";

    public void setCurrentTime(long time) {
        putLong(currentTime, time);
    }

    public long getCurrentTime() {
        // The default is evaluated on each call, so until setCurrentTime runs this returns the
        // current clock time, not a fixed value.
        return getLong(currentTime, System.currentTimeMillis());
    }

    public void setProductType(String string) {
        putString(productType, string);
    }

    public String getProductType() {
        return getString(productType, "");
    }

    public void setFlag(String f) {
        putString("flag", f);
    }

    public String getFlag() {
        // clearSessionIfNoFlag clears the session when this is empty, and clearFlag sets it empty.
        return getString("flag", "");
    }

    // Data is stored under the key named by the current product type
    public void setProductTypeData(String string) {
        // The key changes whenever setProductType stores a new type, so data written under one
        // type stays hidden after switching to another until the type is switched back.
        putString(getProductType(), string);
    }

    public String getProductTypeData() {
        return getString(getProductType(), "");
    }

    private String stockCode = "stockCode";

    public void setStockCode(String string) {
        putString(stockCode, string);
    }

    public String getStockCode() {
        return getString(stockCode, "");
    }

}
