// Stand-in for the QR scanner library (it needs the camera): the scanned text is typed in, and
// returned as "codedContent", as the library returns it.
package com.wxh.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Scan");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText code = new EditText(this);
        code.setHint("QR code text");
        Button done = new Button(this);
        done.setText("OK");
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", code.getText().toString().trim()));
            finish();
        });
        layout.addView(code);
        layout.addView(done);
        setContentView(layout);
    }
}
