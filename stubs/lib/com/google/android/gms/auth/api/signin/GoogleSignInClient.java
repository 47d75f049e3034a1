// Stand-in for Google sign-in (a sign-in service, not rebuilt here).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<Void> signOut() {
        GoogleSignIn.account = null;
        return new Task<>(null, null);
    }
}
