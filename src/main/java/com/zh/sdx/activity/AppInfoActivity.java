/*
 * Shows a fixed "How to use" screen with the shared custom action bar and a back arrow that closes
 * the activity.
 */
package com.zh.sdx.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;

public class AppInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_app_info);
        initView();
    }

    private void initView() {

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // The SDK check limits the setElevation call to Lollipop (API 21) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //去掉Toolbar的阴影
            getSupportActionBar().setElevation(0);
        }

        ((TextView) findViewById(R.id.fre_area)).setText("How to use");
    }

    /**
     * Only arrow_finish is handled; clicks on any other id have no effect.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }
}
