// Stand-in for Google sign-in (a sign-in service, not rebuilt here): the sign-in intent opens the
// stand-in's plain sign-in screen, whose result carries the account the user gave.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInActivity.EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignIn.account = new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_ID),
                data.getStringExtra(SignInActivity.EXTRA_EMAIL), data.getStringExtra(SignInActivity.EXTRA_NAME));
        return new GoogleSignInResult(GoogleSignIn.account);
    }
}
