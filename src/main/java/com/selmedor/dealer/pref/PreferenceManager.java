/*
 * Reads and writes app settings in Android SharedPreferences files. Login state (saved id,
 * auto-login, session cookie and a second cookie string) goes in one file, push state (token and
 * sent flag) in another, and general settings (camera type, picture path, popup-login flag) in a
 * third, with one more file for the URL action value. Every setter commits at once. The session
 * cookie string is parsed into a key-value map by getLoginInfo and cached in a static field.
 * setSessionCookie drops that cache so the next read parses the new value, and isLogin counts
 * either a cached map or a non-empty stored cookie as logged in.
 */
package com.selmedor.dealer.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.selmedor.dealer.util.Microlog;

import java.util.HashMap;

public class PreferenceManager {
    private static final String ID = "id";
    private static final String SAVE_ID = "save_id";
    private static final String AUTO_LOGIN = "autologin";

    private static final String SAVE_PICTURE_PATH = "savePicturePath";

    private static final String PUSH_INIT_SENDED = "push_init_sended";

    private static final String SETTING_COOKIE = "cookie";
    private static final String SETTING_SELMEDOR_COOKIE = "selmedor_cookie";

    private static final String LOGIN_FROM_POPUP = "login_from_popup";
    private static final String PUSH_ID = "push_id";
    private static final String URL_ACTION = "url_action";
    private static final String URL_ACTION_LIST = "url_action_list";

    private static final String PREF = "default_pref";
    private static final String PUSH_INFO = "push_info";
    private static final String LOGIN_INFO = "login_info";

    private static final String OPEN_CAMERA_TYPE = "openCameraType";


    /**
     * Shared by every caller in the process. Only getLoginInfo fills it, and only when parsing
     * yields at least one pair. Only setSessionCookie clears it.
     */
    private static HashMap<String, String> mLoginInfoCache = null;

    public static void setSaveId(Context context, boolean val) {
        // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the value is on disk
        // when this returns.
        Editor ePref = context.getSharedPreferences(LOGIN_INFO, 0).edit();
        ePref.putBoolean(SAVE_ID, val);
        ePref.commit();
    }

    public static boolean getSaveId(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(LOGIN_INFO, 0);
        boolean rv = ePref.getBoolean(SAVE_ID, false);
        return rv;
    }

    public static void setId(Context context, String val) {
        Editor ePref = context.getSharedPreferences(LOGIN_INFO, 0).edit();
        ePref.putString(ID, val);
        ePref.commit();
    }

    public static String getId(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(LOGIN_INFO, 0);
        // Returns "" when no id was ever saved, not null.
        String rv = ePref.getString(ID, "");
        return rv;
    }

    public static void setSessionCookie(Context context, String value) {
        // Dropping the cache first keeps getLoginInfo and isLogin from answering with the map
        // parsed from the previous cookie.
        if (mLoginInfoCache != null) {
            mLoginInfoCache.clear();
            mLoginInfoCache = null;
        }

        final Editor ePref = context.getSharedPreferences(LOGIN_INFO, 0).edit();
        ePref.putString(SETTING_COOKIE, value);
        ePref.commit();
    }

    public static String getSessionCookie(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(LOGIN_INFO, 0);
        String rv = ePref.getString(SETTING_COOKIE, "");
        return rv;
    }

    public static void setSelmedorCookie(Context context, String value) {
        final Editor ePref = context.getSharedPreferences(LOGIN_INFO, 0).edit();
        ePref.putString(SETTING_SELMEDOR_COOKIE, value);
        ePref.commit();
    }

    /**
     * Parses the stored string such as "a=1; b=2" into {a=1, b=2}. It parses again on every call
     * and is never cached. It returns null instead of an empty map. For example, a stored ""
     * splits to [""], that piece has no "=", so it is skipped and the result is null.
     */
    public static HashMap<String, String> getSelmedorCookie(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(LOGIN_INFO, 0);
        HashMap<String, String> map = new HashMap<String, String>();

        String curCookie = ePref.getString(SETTING_SELMEDOR_COOKIE, "");

        Microlog.debug("selmedor cookie length=" + curCookie.length());
        // The separator is exactly "; ". A string like "a=1;b=2" stays one piece, giving key "a"
        // with value "1;b=2".
        String[] varCookie = curCookie.split("; ");
        for (int i = 0; i < varCookie.length; ++i) {
            try {
                // Only the first "=" splits, so a value containing "=" stays whole; a piece with no
                // "=" throws on index 1 and is skipped.
                String[] varCookieKey = varCookie[i].split("\\=", 2);
                // With a repeated key, the later piece overwrites the earlier one.
                map.put(varCookieKey[0], varCookieKey[1]);
            } catch (Exception e) {
                Microlog.e("jyp", "PREF>getLoginInfo>invalided cookie!!");
            }
        }

        if (map.size() > 0) {
            return map;
        }
        return null;
    }

    /**
     * Only checks that a cookie exists. Its content is not parsed or validated here.
     */
    public static boolean isLogin(Context context) {
        if (mLoginInfoCache != null) {
            Microlog.debug("PREF>mLoginInfoCache true");
            return true;
        }

        if (!getSessionCookie(context).equals("")) {
            Microlog.debug("PREF>isLogin true");
            return true;
        }

        Microlog.debug("PREF>isLogin false");
        return false;
    }

    /**
     * Parses the same way as getSelmedorCookie, but on the session cookie. A non-empty result is
     * cached and the same map object is returned on later calls, so changes a caller makes to it
     * are seen by everyone. A null result is not cached, so each call parses again.
     */
    public static HashMap<String, String> getLoginInfo(Context context) {
        if (mLoginInfoCache != null) {
            return mLoginInfoCache;
        }

        HashMap<String, String> map = new HashMap<String, String>();

        String c = getSessionCookie(context);
        Microlog.debug("c length=" + c.length());
        String[] varCookie = c.split("; ");
        for (int i = 0; i < varCookie.length; ++i) {
            try {
                String[] varCookieKey = varCookie[i].split("\\=", 2);
                map.put(varCookieKey[0], varCookieKey[1]);
            } catch (Exception e) {
                Microlog.e("jyp", "PREF>getLoginInfo>invalided cookie!!");
            }
        }

        if (map.size() > 0) {
            mLoginInfoCache = map;
            return mLoginInfoCache;
        }
        return null;
    }

    public static void setPushIdSended(Context context, boolean val) {
        Editor ePref = context.getSharedPreferences(PUSH_INFO, 0).edit();
        ePref.putBoolean(PUSH_INIT_SENDED, val);
        ePref.commit();
    }

    public static String getPushID(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(PUSH_INFO, 0);
        String rv = ePref.getString(PUSH_ID, "");
        return rv;
    }

    public static void setPushID(Context context, String val) {
        Editor ePref = context.getSharedPreferences(PUSH_INFO, 0).edit();
        ePref.putString(PUSH_ID, val);
        ePref.commit();
    }

    public static void setAutoLogin(Context context, boolean val) {
        Editor ePref = context.getSharedPreferences(LOGIN_INFO, 0).edit();
        ePref.putBoolean(AUTO_LOGIN, val);
        ePref.commit();
    }

    public static boolean getAutoLogin(Context context) {
        Microlog.debug("getAutoLogin>>");
        SharedPreferences ePref = context.getSharedPreferences(LOGIN_INFO, 0);
        // Defaults to true, so auto-login stays on until it is explicitly set to false.
        boolean rv = ePref.getBoolean(AUTO_LOGIN, true);
        return rv;
    }

    public static String getOpenCameraType(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(PREF, 0);
        String rv = ePref.getString(OPEN_CAMERA_TYPE, "");
        return rv;
    }

    public static void setOpenCameraType(Context context, String value) {
        final Editor ePref = context.getSharedPreferences(PREF,
                0).edit();
        ePref.putString(OPEN_CAMERA_TYPE, value);
        ePref.commit();
    }

    public static String getSavePicturePath(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(PREF, 0);
        String rv = ePref.getString(SAVE_PICTURE_PATH, "");
        return rv;
    }

    public static void setSavePicturePath(Context context, String value) {
        final Editor ePref = context.getSharedPreferences(PREF,
                0).edit();
        ePref.putString(SAVE_PICTURE_PATH, value);
        ePref.commit();
    }

    /**
     * The value is stored under the URL_ACTION key inside the file named by URL_ACTION_LIST, and
     * it is also written to the debug log.
     */
    public static void setUrlActionList(Context context, String val) {
        Editor ePref = context.getSharedPreferences(URL_ACTION_LIST, 0).edit();
        ePref.putString(URL_ACTION, val);
        Microlog.debug(val);
        ePref.commit();
    }

    public static boolean getLoginFromPopupFlag(Context context) {
        SharedPreferences ePref = context.getSharedPreferences(PREF, 0);
        // Defaults to false when never set.
        boolean rv = ePref.getBoolean(LOGIN_FROM_POPUP, false);
        return rv;
    }


    public static void setLoginFromPopupFlag(Context context, boolean value) {
        final Editor ePref = context.getSharedPreferences(PREF, 0).edit();
        ePref.putBoolean(LOGIN_FROM_POPUP, value);
        ePref.commit();
    }

}
