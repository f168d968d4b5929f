/*
 * Stores app settings and per-user data in one private SharedPreferences file through a single
 * shared instance, which init must create before getInstance returns anything but null. Every get
 * and put passes its key through getKey, which appends the logged-in user name to most keys, so
 * one constant can hold different values for different users. loginOut and hasLogin rely on that
 * scoping to clear and test the stored login.
 */
package com.lorvara.reader;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvara.reader.Utils.JungLog;

public class JungSharePreference {

    public static final String SP_APP_TOKEN = "appToken";

    public static final String SP_CACHE_HOME_PRODUCT = "cache_product_home";

    public static final String SP_CACHE_HOME_HISTORY = "cache_history_home";

    public static final String SP_APP_GUIDE = "is_guide";

    public static final String SP_APP_READ_GUIDE = "is_read_guide";

    public static final String SP_LOGIN_USERDATA = "user_login_data";

    public static final String SP_LOGIN_USERPASSWORD = "user_login_password";

    public static final String SP_LOGIN_HEADIMAGE = "user_login_headimage";

    public static final String SP_LOGIN_NICKNAME = "user_login_nickname";

    public static final String SP_LOGIN_SIGN = "user_login_sign";

    public static final String SP_LOGIN_GENDER = "user_login_gender";

    public static final String SP_LOGIN_GOLD = "user_login_gold";

    public static final String SP_LOGIN_LEVEL = "login_level";

    public static final String SP_BOOK_ID = "book_id_";

    public static final String SP_NOVEL_CHAPTER_PROGRESS = "chapter_progress";

    public static final String SP_LOGIN_USERNAME = "user_login_username";

    public static final String SP_READ_NOVELHISTORY = "read_novelhistory";

    public static final String SP_SEARCH_HISTORY = "search_history";

    public static final String SP_SYSTEM_APIDOMAIN = "APIDOMAIN";

    public static final String SP_SYSTEM_H5DOMAIN = "H5DOMAIN";

    private final static String TAG = "JungSharePreference";

    private SharedPreferences sp;

    /**
     * Set by init and returned by getInstance; it is null until init runs.
     */
    private static JungSharePreference sharePreference;

    private JungSharePreference(Context context) {
        sp = context.getSharedPreferences("jung_share_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; later calls, even with another context, change
     * nothing.
     */
    public static void init(Context context) {
        if (sharePreference == null) {
            sharePreference = new JungSharePreference(context);
        }
    }

    /**
     * The two scoped keys are cleared while the user name is still set, so they reach the current
     * user's entries; for user name amy, the first write goes to user_login_passwordamy, and only
     * after that is the unscoped name blanked.
     */
    public void loginOut(Context context) {
        put(SP_LOGIN_USERPASSWORD, "");
        put(SP_LOGIN_USERDATA, "");
        put(SP_LOGIN_USERNAME, "");
    }

    // Keys other than the token, guide flag, server domains and the user name itself are scoped to the logged-in user name
    private String getKey(String key) {
        // Keys are compared by reference, so callers must pass these constants themselves; an
        // equal string built elsewhere still gets the user name appended.
        if (key!=SP_APP_TOKEN&&key!=SP_APP_GUIDE&&key!=SP_LOGIN_USERNAME&&key!=SP_SYSTEM_APIDOMAIN&&key!=SP_SYSTEM_H5DOMAIN) {
            key = key + sp.getString(SP_LOGIN_USERNAME, "");
            JungLog.d(TAG, "LINK KEY:"+key);
        }
        return key;
    }

    public static JungSharePreference getInstance() {
        return sharePreference;
    }

    public String get(String key, String df) {
        JungLog.d(TAG, "key:" + key + " df:" + df);
        // Token and guide keys skip getKey here, though getKey would leave them unchanged anyway.
        if (key!=SP_APP_TOKEN&&key!=SP_APP_GUIDE) {
            return sp.getString(getKey(key), df);
        } else {
            return sp.getString(key, df);
        }
    }

    public int get(String key, int df) {
        JungLog.d(TAG, "key:" + key + " df:" + df);
        return sp.getInt(getKey(key), df);
    }

    public boolean get(String key, boolean df) {
        return sp.getBoolean(getKey(key), df);
    }

    public long get(String key, long df) {
        return sp.getLong(getKey(key), df);
    }

    /**
     * apply writes to disk in the background but updates the in-memory value at once, so a get
     * that follows sees the new value.
     */
    public void put(String key, String value) {
        JungLog.d(TAG, "key:" + key);
        sp.edit().putString(getKey(key), value).apply();
    }

    public void put(String key, boolean value) {
        JungLog.d(TAG, "key:" + key + " df:" + value);
        sp.edit().putBoolean(getKey(key), value).apply();
    }

    public void put(String key, int value) {
        JungLog.d(TAG, "key:" + key + " df:" + value);
        sp.edit().putInt(getKey(key), value).apply();
    }

    public void put(String key, long value) {
        JungLog.d(TAG, "key:" + key + " df:" + value);
        sp.edit().putLong(getKey(key), value).apply();
    }
    /**
     * Returns true when the user data under the current user name's key is non-empty, so the
     * result depends on SP_LOGIN_USERNAME as well as SP_LOGIN_USERDATA.
     */
    public boolean hasLogin() {
        return !"".equalsIgnoreCase(JungSharePreference.getInstance().get(SP_LOGIN_USERDATA, ""));
    }
}
