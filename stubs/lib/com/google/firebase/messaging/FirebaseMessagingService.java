// Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here): the service the push
// client hands new tokens and data messages to.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
