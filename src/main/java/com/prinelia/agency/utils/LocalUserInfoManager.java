/*
 * Caches each user's id, name and icon URI as one comma-joined string in the default
 * SharedPreferences, keyed by the id itself. A lookup rebuilds a UserInfo from that entry. init
 * must run before getInstance, which otherwise returns null; the constructor sets the static
 * preferences handle.
 */
package com.prinelia.agency.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import io.rong.imlib.model.UserInfo;

public class LocalUserInfoManager {
    private static LocalUserInfoManager instance;
    private static SharedPreferences sharedPreferences;

    private LocalUserInfoManager(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void init(Context context) {
        instance = new LocalUserInfoManager(context);
    }

    public static LocalUserInfoManager getInstance() {
        return instance;
    }

    public void updateOrCreateUser(long id, String name, String icon) {
        updateOrCreateUser(String.valueOf(id), name, icon);
    }

    public void updateOrCreateUser(String id, String name, String icon) {
        // The write is skipped if any field is empty. apply updates the in-memory values at once,
        // so an immediate lookup already sees the new entry.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(icon)) {
            sharedPreferences.edit().putString(id, id + "," + name + "," + icon).apply();
        }
    }

    public UserInfo getUserById(String id) {
        UserInfo userInfo = null;
        String userInfoString = sharedPreferences.getString(id, "");
        if (!TextUtils.isEmpty(userInfoString)) {
            // A comma inside the name or icon produces extra fields, and only the first three are
            // used.
            String[] userInfos = userInfoString.split(",");
            if (userInfos.length >= 3) {
                userInfo = new UserInfo(userInfos[0], userInfos[1], Uri.parse(userInfos[2]));
            }
        }
        return userInfo;
    }
}
