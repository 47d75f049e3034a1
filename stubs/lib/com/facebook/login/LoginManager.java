// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): login opens its plain login screen; logOut
// forgets the account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).setCallback(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The login screen's answer: the new current account, or null when it was left. */
    public LoginResult onLoginResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(FacebookActivity.EXTRA_ID) == null) {
            return null;
        }
        AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_ID),
                data.getStringExtra(FacebookActivity.EXTRA_NAME), data.getStringExtra(FacebookActivity.EXTRA_EMAIL));
        AccessToken.setCurrentAccessToken(token);
        return new LoginResult(token);
    }
}
