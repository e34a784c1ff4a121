// Stand-in for the Umeng push service (com.umeng.message), which is not rebuilt here: enable() registers the
// device with a random registration id kept in the app's private preferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {
    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setDebugMode(boolean debug) {
    }

    public void onAppStart() {
    }

    public void enable() {
        if (getRegistrationId().length() == 0) {
            preferences.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
        }
    }

    public String getRegistrationId() {
        return preferences.getString("registration_id", "");
    }
}
