/*
 * Shows the ejection success message and sets a RESULT_OK result with close_pay_activity set to
 * true. The result is set in onCreate, so it is delivered however the screen closes, whether
 * through the back arrow or the system back key.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;

public class EjectiionSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejectiion_success);
        setActionBar();
        // The extra is a flag read by whichever screen receives the result; this screen does not
        // close anything itself.
        Intent intent = new Intent();
        intent.putExtra("close_pay_activity", true);
        // Setting the result before any close path runs means an early back press still reports
        // success.
        setResult(RESULT_OK, intent);
    }

    private void setActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView tv_area_name = findViewById(R.id.fre_area);
        tv_area_name.setText(getString(R.string.ejection_success));
        ImageView img_arrow_finish = findViewById(R.id.arrow_finish);
        img_arrow_finish.setOnClickListener((view) -> {
            finish();
        });
    }
}
