package com.bradavik.transport.global_class;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user, kept in SharedPreferences. An empty user_id means nobody is logged in.
 */
public class UserDetails {

    private SharedPreferences sharedPreferences;

    public UserDetails(Context context) {
        sharedPreferences = context.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);
    }

    public void setUserDetails(String user_id, String name, String contact, String email_id, String token) {
        sharedPreferences.edit()
                .putString("user_id", user_id)
                .putString("name", name)
                .putString("contact", contact)
                .putString("email_id", email_id)
                .putString("token", token)
                .apply();
    }

    /**
     * Returns "" for a key that was never stored.
     */
    public String getUserDetails(String key) {
        return sharedPreferences.getString(key, "");
    }
}
