/*
 * Stand-in for the push service's client, which can't be had here: register hands out an id made
 * once for this install and kept in its preferences. No message is ever pushed.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private final SharedPreferences mPreferences;

    private GoogleCloudMessaging(Context context) {
        mPreferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        String id = mPreferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPreferences.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
