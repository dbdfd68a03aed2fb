/*
 * Stores small app settings, saved login credentials, history strings and counters in the app's
 * default SharedPreferences, through static methods that need only a Context. Every setter uses
 * commit, so the value is written before the call returns and the next getter sees it. The store
 * is shared: clear() empties the whole default preferences file, including the id-keyed entries
 * that LocalUserInfoManager writes there. LoginManager reads the saved pair through getUser to
 * choose between logging in automatically and showing the login screen.
 */
package com.prinelia.agency.utils;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class EKZData {


    private static final String HISTORY_COMPANY_IN_BUS = "HISTORY_COMPANY_IN_BUS";
    private static final String HISTORY_SITE_IN_BUS = "HISTORY_SITE_IN_BUS";
    private static final String GUIDE = "GUIDE";
    private static final String LAST_CLOSE_TIME = "LAST_CLOSE_TIME";
    private static final String SHOW_FILTER_IN_HOME = "SHOW_FILTER_IN_HOME";
    private static final String SHOW_FILTER_MESSAGE_IN_HOME = "SHOW_FILTER_MESSAGE_IN_HOME";

    private static final String USER_PHONE = "USER_PHONE";
    private static final String USER_PASSWORD = "USER_PASSWORD";

    private static final String CONFIG_USER_JOB_TYPE = "CONFIG_USER_JOB_TYPE";
    private static final String CONFIG_USER_COUTRY_TYPE = "CONFIG_USER_COUTRY_TYPE";
    private static final String CONFIG_SHOW_LABEL = "CONFIG_SHOW_LABEL";
    private static final String STORE_INDEX = "store_indexs";

    /**
     * Counter keys addressed by position: addShakeData and getShakeData accept only index 0 to 3,
     * and any other index throws ArrayIndexOutOfBoundsException before preferences are touched.
     */
    private static final String[] SHAKE_DATA = {"SHAKE_DATA_SUM","SHAKE_DATA_JOB","SHAKE_DATA_MYSTERY","SHAKE_DATA_GIFT"};

    /**
     * Prepends "des:name-" to the stored string, so the newest entry comes first and every entry
     * ends with a dash. For example, (a, b) on empty storage gives "a:b-", and then (c, d) gives
     * "c:d-a:b-". Duplicates are kept and the string is never trimmed.
     */
    public static void appendHistoryCompanyInBus(Context context, String des, String name) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(HISTORY_COMPANY_IN_BUS
                , des + ":" + name + "-" + PreferenceManager.getDefaultSharedPreferences(context).getString(HISTORY_COMPANY_IN_BUS, ""))
                .commit();
    }

    public static String getHistoryCompanyInBus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HISTORY_COMPANY_IN_BUS, "");
    }

    /**
     * Uses the same prepend scheme without a name part: appending x and then y gives "y-x-".
     */
    public static void appendHistorySiteInBus(Context context, String des) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putString(HISTORY_SITE_IN_BUS
                , des + "-" + PreferenceManager.getDefaultSharedPreferences(context).getString(HISTORY_SITE_IN_BUS, ""))
                .commit();
    }

    public static String getHistorySiteInBus(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(HISTORY_SITE_IN_BUS, "");
    }

    public static void setGuide(boolean b, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(GUIDE, b).commit();
    }

    /**
     * Reads as true on a fresh install or after clear(), until setGuide(false, ...) has been
     * committed.
     */
    public static boolean getGuide(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(GUIDE, true);
    }


    public static void setLastCloseTime(long time, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(LAST_CLOSE_TIME, time).commit();
    }

    /**
     * Returns 0 when nothing is stored, including after clear().
     */
    public static long getLastCloseTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAST_CLOSE_TIME, 0);
    }

    /**
     * Both home filter flags default to true until they are set to false.
     */
    public static boolean getShowFilterInHome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_FILTER_IN_HOME, true);
    }

    public static void setShowFilterInHome(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_FILTER_IN_HOME, show).commit();
    }

    public static boolean getShowFilterMessageInHome(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SHOW_FILTER_MESSAGE_IN_HOME, true);
    }

    public static void setShowFilterMessageInHome(Context context, boolean show) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SHOW_FILTER_MESSAGE_IN_HOME, show).commit();
    }

    /**
     * Removes every key in the default preferences, not only the ones named in this class, so
     * saved credentials and LocalUserInfoManager's user entries are cleared too.
     */
    public static void clear(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    /**
     * Phone and password are written in two separate commits, and getUser reports no user unless
     * both are non-empty.
     */
    public static void setUser(String phone, String psw, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(USER_PHONE, phone).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(USER_PASSWORD, psw).commit();
    }

    /**
     * Returns null when either field is empty, so callers need only a null check; otherwise index
     * 0 holds the phone and index 1 the password.
     */
    public static String[] getUser(Context context) {
        String phone = PreferenceManager.getDefaultSharedPreferences(context).getString(USER_PHONE, "");
        String psw = PreferenceManager.getDefaultSharedPreferences(context).getString(USER_PASSWORD, "");
        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(phone)) {
            return null;
        }
        return new String[]{phone, psw};
    }

    public static void setConfigUserJobType(int type, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CONFIG_USER_JOB_TYPE, type).commit();
    }


    /**
     * The job type and the country type both default to 1 when unset.
     */
    public static int getConfigUserJobType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONFIG_USER_JOB_TYPE, 1);
    }

    public static void setConfigUserCoutryType(int type, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CONFIG_USER_COUTRY_TYPE, type).commit();
    }

    public static int getConfigUserCoutryType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(CONFIG_USER_COUTRY_TYPE, 1);
    }

    public static void setConfigShowLabel(boolean show, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(CONFIG_SHOW_LABEL, show).commit();
    }

    public static boolean getConfigShowLabel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(CONFIG_SHOW_LABEL, true);
    }

    /**
     * Reads the current count and writes back one more; an unset counter reads as 0, so the first
     * call stores 1.
     */
    public static void addShakeData(int index,Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SHAKE_DATA[index], getShakeData(index,context) + 1).commit();
    }

    public static int getShakeData(int index,Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SHAKE_DATA[index], 0);
    }

    public static void setStoreIndex(int index,Context context){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(STORE_INDEX,index).commit();
    }

    public static int getStoreIndex(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(STORE_INDEX, 0);
    }
}
