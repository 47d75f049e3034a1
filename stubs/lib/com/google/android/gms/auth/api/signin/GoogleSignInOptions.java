// Stand-in for Google sign-in (a sign-in service, not rebuilt here): what a sign-in asks for; the
// stand-in's screen always gives id, name and e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestId() {
            return this;
        }

        public Builder requestProfile() {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
