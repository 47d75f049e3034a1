// Stand-in for Google sign-in's screen (a sign-in service, not rebuilt here): the user types a
// name and an e-mail; the account id is made from the e-mail, so the same e-mail is the same
// account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SignInActivity extends Activity {
    static final String EXTRA_ID = "id";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "displayName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Sign in with Google");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setHint("Name");
        EditText email = new EditText(this);
        email.setHint("E-mail");
        if (GoogleSignIn.account != null) {
            name.setText(GoogleSignIn.account.getDisplayName());
            email.setText(GoogleSignIn.account.getEmail());
        }
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        // Any e-mail typed here signs in, with no password and no account check, unlike Google's
        // own sign-in screen.
        signIn.setOnClickListener(v -> {
            String mail = email.getText().toString().trim().toLowerCase();
            if (mail.isEmpty()) {
                email.setError("E-mail");
                return;
            }
            long id = UUID.nameUUIDFromBytes(mail.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, String.valueOf(id))
                    .putExtra(EXTRA_EMAIL, mail).putExtra(EXTRA_NAME, name.getText().toString().trim()));
            finish();
        });
        layout.addView(name);
        layout.addView(email);
        layout.addView(signIn);
        setContentView(layout);
    }
}
