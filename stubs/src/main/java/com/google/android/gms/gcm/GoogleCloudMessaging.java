// Stand-in for Play services' GoogleCloudMessaging: register() gives this install a registration
// token (made once from a UUID and kept in the app's SharedPreferences), and getMessageType() reads
// the `message_type` extra of a received GCM intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS_NAME = "com.google.android.gms.gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    /**
     * Returns the registration token of this install, the same one on every call.
     */
    public String register(String... senderIds) throws IOException {
        // Unlike Play services, senderIds is ignored, nothing goes over the network and
        // IOException is never thrown here.
        synchronized (GoogleCloudMessaging.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String registrationId = prefs.getString(KEY_REGISTRATION_ID, null);
            if (registrationId == null) {
                registrationId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
            }
            return registrationId;
        }
    }

    /**
     * The `message_type` extra of a received GCM intent; a normal message has none.
     */
    public String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
