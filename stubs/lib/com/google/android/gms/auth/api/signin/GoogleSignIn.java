// Stand-in for Google sign-in (a sign-in service, not rebuilt here): keeps the last signed-in
// account until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    static GoogleSignInAccount account;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
