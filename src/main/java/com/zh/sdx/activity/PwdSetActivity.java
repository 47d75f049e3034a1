/*
 * Lets a user set a login password. Two fields must hold the same non-empty text, which is then
 * posted as JSON to user/user/set_password, and the screen closes only when the server reports
 * success.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.PwdSetRequest;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.pay.bean.BaseResponse;

public class PwdSetActivity extends AppCompatActivity {
    /**
     * Launcher that adds no extras; the screen reads none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PwdSetActivity.class);
        context.startActivity(intent);
    }

    private EditText mEditText1;
    private EditText mEditText2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);

        mEditText1 = (EditText) findViewById(R.id.edit_pwd1);
        mEditText2 = (EditText) findViewById(R.id.edit_pwd2);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        ((TextView) findViewById(R.id.fre_area)).setText("Set Login Password");
    }

    /**
     * Any view other than the back arrow that routes here submits the form.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            default:
                // An empty password is refused; otherwise both fields must match.
                if (mEditText1.getText().toString().isEmpty()) {
                    Toast.makeText(this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the first field is tested for emptiness; when it has text, an empty second
                // field fails this comparison instead.
                if(!mEditText1.getText().toString().equals(mEditText2.getText().toString())) {

                    Toast.makeText(this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
                    return;
                }
                PwdSetRequest data = new PwdSetRequest();
                // Taken from the first field; both are equal at this point.
                data.password = mEditText1.getText().toString();
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/set_password"),
                        data, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Network failures show the exception's localized message instead of a
                        // string resource.
                        Toast.makeText(PwdSetActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        // Success is judged by the response code alone; finish comes before the
                        // toast, so the server's info message appears whether or not the screen
                        // closes.
                        if(response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            finish();
                        }
                        Toast.makeText(PwdSetActivity.this, response.info, Toast.LENGTH_SHORT).show();

                    }
                });
                break;
        }
    }

}
