/*
 * Shows the ejection failure message under the shared base action bar. Both the continue button
 * and the action bar's back arrow only close the screen, returning to whatever is beneath it.
 */
package com.zh.sdx.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;

public class EjectiionFailedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejectiion_failed);

        setActionBar();

        // Continue does nothing besides closing this screen, so it leads back to the screen below.
        findViewById(R.id.bt_continue).setOnClickListener((view) -> {
            finish();
        });
    }

    private void setActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView tv_area_name = findViewById(R.id.fre_area);
        // The title goes into the custom action bar's text view, which exists only after
        // setCustomView above.
        tv_area_name.setText(getResources().getString(R.string.ejection_failure));
        ImageView img_arrow_finish = findViewById(R.id.arrow_finish);
        img_arrow_finish.setOnClickListener((view) -> {
            finish();
        });
    }
}
