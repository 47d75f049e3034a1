/*
 * Confirmation screen shown after a successful borrow, titled with the success text in the custom
 * action bar. Its click handler either closes the screen or opens the borrow history list and then
 * closes itself.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;

/**
 * 租借成功界面
 */

public class BorrowSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_success);
        initView();
    }


    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true); // 使自定义生效
        getSupportActionBar().setCustomView(R.layout.actionbar_base); // 自定义视图
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView mTitleTv = ((TextView) findViewById(R.id.fre_area));
        mTitleTv.setText(getResources().getText(R.string.toast_borrow_success));
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_get_orders:
                startActivity(new Intent(this, BorrowHistoryActivity.class));
                // Finishing after starting the history list takes this screen off the back stack,
                // so pressing back from the list skips it.
                finish();
                break;
            default:
                break;

        }

    }
}
