// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here): the device's push
// token is made here, once per install of the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }
}
