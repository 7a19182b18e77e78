/*
 * Reads and writes the login fields and the music switch in the private preferences file named
 * qzm, and each setter applies its own edit. isLogin needs both a user id and a token, so a saved
 * phone alone doesn't count. Exit removes the five user keys in one edit and leaves the music
 * state. getInstance makes a new wrapper on each call, all backed by the same store.
 */
package com.garvelix.qzm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The user's login and the app's settings, kept in the app's SharedPreferences.
 */
public class SharedPreferencesManage {

    private static final String NAME = "qzm";
    private static final String USER_ID = "user_id";
    private static final String LOGIN_TOKEN = "login_token";
    private static final String USER_PHONE = "user_phone";
    private static final String CHILD_NAME = "child_name";
    private static final String USER_PHOTO = "user_photo";
    private static final String MUSIC_STATE = "music_state";

    private SharedPreferences mPreferences;

    private SharedPreferencesManage(Context context) {
        // The application context is used, so a wrapper kept after an Activity ends doesn't hold
        // that Activity.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesManage getInstance(Context context) {
        // Android keeps one SharedPreferences per name, so every instance reads the same store.
        return new SharedPreferencesManage(context);
    }

    public void setUserId(String userId) {
        // apply updates memory at once and disk later, so a get right after a set already sees the
        // new value.
        mPreferences.edit().putString(USER_ID, userId).apply();
    }

    public void setLoginToken(String token) {
        mPreferences.edit().putString(LOGIN_TOKEN, token).apply();
    }

    public void setUserPhone(String phone) {
        mPreferences.edit().putString(USER_PHONE, phone).apply();
    }

    public String getUserPhone() {
        // Null when no phone was saved, or after Exit.
        return mPreferences.getString(USER_PHONE, null);
    }

    public void setChildName(String name) {
        mPreferences.edit().putString(CHILD_NAME, name).apply();
    }

    public void setUserPhoto(String photo) {
        mPreferences.edit().putString(USER_PHOTO, photo).apply();
    }

    /**
     * Background music is on until the user switches it off.
     */
    public boolean getMusicState() {
        return mPreferences.getBoolean(MUSIC_STATE, true);
    }

    public void setMusicState(boolean state) {
        mPreferences.edit().putBoolean(MUSIC_STATE, state).apply();
    }

    public boolean isLogin() {
        // TextUtils.isEmpty treats a missing and an empty value alike, so either one for the id or
        // the token means logged out.
        return !TextUtils.isEmpty(mPreferences.getString(USER_ID, null))
                && !TextUtils.isEmpty(mPreferences.getString(LOGIN_TOKEN, null));
    }

    /**
     * Logs out: forgets the user, keeps the settings.
     */
    public void Exit() {
        // MUSIC_STATE is kept, so a user who switched the music off still has it off after logging
        // out.
        mPreferences.edit().remove(USER_ID).remove(LOGIN_TOKEN).remove(USER_PHONE)
                .remove(CHILD_NAME).remove(USER_PHOTO).apply();
    }
}
