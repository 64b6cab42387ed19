// Stand-in for the push service (not rebuilt): a topic subscription is only logged (tag "FirebaseMessaging").
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "subscribeToTopic " + topic);
    }
}
