// Stand-in for Google sign-in (a sign-in service, not rebuilt here).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
