// Stand-in for Google Cloud Messaging: reads the message type of a push intent, and registers with a locally made id (no push service is reached).
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static GoogleCloudMessaging sInstance;
    private final String mPackageName;
    private final String mInstanceId = UUID.randomUUID().toString();

    private GoogleCloudMessaging(Context context) {
        mPackageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleCloudMessaging(context.getApplicationContext());
        return sInstance;
    }

    /** The intent's "message_type" extra; a plain message has none. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }

    /** Stand-in registration id: the package name and a random id kept for this instance, the same for every call. */
    public String register(String... senderIds) throws IOException {
        return mPackageName + ":" + mInstanceId;
    }
}
