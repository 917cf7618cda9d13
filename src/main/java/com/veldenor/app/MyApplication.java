/*
 * Exposes the signed-in user's profile strings through a static instance that onCreate sets; they
 * are kept under fixed keys in one private preferences file. Transaction reads the user id from
 * it, and the tests write the same file and keys directly.
 */
package com.veldenor.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in user's name, e-mail, phone and id in SharedPreferences.
 */
public class MyApplication extends Application {

    public static final String PREFS_NAME = "user";
    public static final String USER_NAME = "user_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    public static final String USER_ID = "user_id";

    private static MyApplication mInstance;
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until onCreate has run, getInstance returns null and preferences is unset.
        mInstance = this;
        preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public String getUserName() {
        // An absent key reads as an empty string, never null, so callers test for emptiness.
        return preferences.getString(USER_NAME, "");
    }

    public String getUserEmail() {
        return preferences.getString(USER_EMAIL, "");
    }

    public String getUserPhone() {
        return preferences.getString(USER_PHONE, "");
    }

    public String getUserId_2() {
        return preferences.getString(USER_ID, "");
    }

    public void savePhone(String userId, String phone) {
        preferences.edit().putString(USER_PHONE, phone).apply();
    }
}
