/*
 * Handles push-service events: a new token is cached in preferences and then uploaded, and a data
 * message carrying an orderId opens the borrow detail screen for that order.
 */
package com.zh.sdx.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zh.sdx.activity.BorrowDetailActivity;
import com.zh.sdx.util.SharePreferencesUtil;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // Saved before uploading because the no-argument sendToken reads the token back from this
        // same key.
        SharePreferencesUtil.saveStringData("fire_base_token", token);
        CloudMessage.sendToken();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Messages with no data payload, or with data but no orderId, open nothing.
        if (message.getData().size() > 0) {
            String id = message.getData().get("orderId");
            if (id != null) {
                BorrowDetailActivity.start(this, id);
            }

        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
