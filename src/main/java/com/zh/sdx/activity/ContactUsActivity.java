/*
 * Shows an operator's phone, email and web address taken from an intent extra, and turns each row
 * into an action: dialing, composing an email or opening a browser. The extra is read once in
 * initView and kept in operator, which the click handlers use later.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zh.sdx.R;
import com.zh.sdx.net.bean.response.userInfo.Operator;
import com.zh.sdx.util.Helper;

public class ContactUsActivity extends AppCompatActivity {

    public static final String TAG_CONTACTS = "TAG_CONTACTS";
    private Operator operator;
    private TextView tv_phone, tv_email, tv_web;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView) findViewById(R.id.fre_area)).setText("Contacts");
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_web = (TextView) findViewById(R.id.tv_web);
        // A missing or wrong extra leaves operator null or makes the cast fail; the catch shows a
        // parse-failure toast and the rows stay empty.
        try{
            operator = (Operator) getIntent().getSerializableExtra(TAG_CONTACTS);
            tv_phone.setText(operator.servicephone);
            tv_email.setText(operator.email);
            try {
                Uri uri = Uri.parse(operator.domain);
                tv_web.setText(uri.getAuthority());
            }catch (Exception e){
                tv_web.setText(operator.domain);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_tel:
                openPhone();
                break;
            case R.id.ll_email:
                openEmail();
                break;
            case R.id.ll_web:
                openWeb();
                break;
            default:
                break;
        }
    }

    private void openPhone() {
        try {
            // Any error, a null operator included, is swallowed, so a tap never closes the screen.
            Helper.callPhone(this, operator.servicephone);
        } catch (Throwable throwable) {
        }
    }

    private void openWeb() {
        try {
            Intent action = new Intent();
            action.setAction(Intent.ACTION_VIEW);
            if(!operator.domain.contains("http")){
                operator.domain = "http://" + operator.domain;
            }
            action.setData(Uri.parse(operator.domain));
            startActivity(action);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
    }

    private void openEmail() {
        try {
            // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links and fills
            // in the recipient.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:" + operator.email));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
    }

}
