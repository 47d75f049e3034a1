// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): its plain login screen. The user types a name and
// an e-mail; the account id is made from the e-mail, so the same e-mail is the same account.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(this);
        name.setHint("Name");
        EditText email = new EditText(this);
        email.setHint("E-mail");
        Button logIn = new Button(this);
        logIn.setText("Log in");
        logIn.setOnClickListener(v -> {
            String mail = email.getText().toString().trim().toLowerCase();
            if (mail.isEmpty()) {
                email.setError("E-mail");
                return;
            }
            long id = UUID.nameUUIDFromBytes(("fb:" + mail).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID, String.valueOf(id))
                    .putExtra(EXTRA_NAME, name.getText().toString().trim()).putExtra(EXTRA_EMAIL, mail));
            finish();
        });
        layout.addView(name);
        layout.addView(email);
        layout.addView(logIn);
        setContentView(layout);
    }
}
