/*
 * Shows a progress bar while a power bank lease request runs, then opens the success or failure
 * screen. A background thread sleeps in steps and posts each progress update, and the lease call,
 * to the UI thread; every posted step does nothing once the activity is finishing. The bar reaches
 * 10 after about 500 ms, 40 after about 800 and 90 after about 1100, unless it already stands at
 * 100. The lease result picks the next screen, which is opened with this screen's own intent so
 * that its extras carry over.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;
import com.zh.sdx.pay.PayUtil;
import com.zh.sdx.pay.bean.BaseBorrowRequest;
import com.zh.sdx.pay.bean.BaseResponse;

public class EjectiionActivity extends AppCompatActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejectiion);
        setActionBar();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);

        Intent intent = getIntent();
        // A missing extra makes dealPopBao return without a request, so only the progress steps
        // run.
        BaseBorrowRequest borrow_request = (BaseBorrowRequest) intent.getSerializableExtra("pay_borrow_request");

        new Thread(() -> {
            try {
                // This delay is the only pause before the lease call, so the request starts about
                // 500 ms after the screen opens.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                progressBar.setProgress(10);
            });
            // The lease call runs on the UI thread, right after the first step is posted, unless
            // the user has already left the screen.
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                dealPopBao(borrow_request);
            });
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                //进度已完成时不再回退
                if (progressBar.getProgress()!=100){
                    progressBar.setProgress(40);
                }
            });
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> {
                if (isFinishing()) {
                    return;
                }
                //进度已完成时不再回退
                if (progressBar.getProgress()!=100){
                    progressBar.setProgress(90);
                }
            });
        }).start();
    }

    private void setActionBar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0f);
        }
        TextView tv_area_name = findViewById(R.id.fre_area);
        tv_area_name.setText(getResources().getString(R.string.ejection));
        ImageView img_arrow_finish = findViewById(R.id.arrow_finish);
        img_arrow_finish.setOnClickListener((view) -> {
            finish();
        });
    }

    private void dealPopBao(BaseBorrowRequest request) {
        // A null request sends nothing and never leaves this screen.
        if (request == null) return;
        PayUtil payUtil = new PayUtil(this);
        payUtil.toLeasePowerBank(request, new PayUtil.PayListener<BaseResponse>() {
            @Override
            public void onPayFailed(int code, String message) {
                if (message != null) {
                    Toast.makeText(EjectiionActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                // Reusing this screen's intent keeps pay_borrow_request and any other extras for
                // the next screen; setClass only changes its target.
                Intent newIntent = getIntent();
                newIntent.setClass(EjectiionActivity.this,
                        EjectiionFailedActivity.class);
                startActivity(newIntent);
                // Finishing here keeps the progress screen out of the back stack, so back from the
                // result screen skips it.
                EjectiionActivity.this.finish();
            }

            @Override
            public void onPaySuccess(BaseResponse response) {
                Intent newIntent = getIntent();
                newIntent.setClass(EjectiionActivity.this,
                        EjectiionSuccessActivity.class);
                // The success screen's close_pay_activity result goes back to the pay screen.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(newIntent);
                EjectiionActivity.this.finish();
            }
        });
    }
}
