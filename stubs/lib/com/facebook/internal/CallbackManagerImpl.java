// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public final class CallbackManagerImpl implements CallbackManager {
    /**
     * Holds one login callback, unlike the SDK, which registers callbacks by request code.
     */
    private FacebookCallback<LoginResult> callback;

    public void setCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
            return false;
        }
        LoginResult result = LoginManager.getInstance().onLoginResult(resultCode, data);
        if (result == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(result);
        }
        return true;
    }
}
