/*
 * Chooses between two modes in onCreate, depending on whether a card arrives in the intent. In
 * view mode the card's fields are prefilled and locked, the CVV field is hidden and the delete
 * button is shown; otherwise the form starts empty. Save, modify and delete each build a request
 * carrying the stored token and pass it to post. post shows the progress dialog, sends the request
 * and closes the dialog in either callback. On a success code it also raises the list's refresh
 * flag and finishes the form.
 */
package com.zh.sdx.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BankCardAddRequest;
import com.zh.sdx.net.bean.requst.BankCardDeleteRequest;
import com.zh.sdx.net.bean.requst.BankCardModifyRequest;
import com.zh.sdx.net.bean.requst.BankCardStripeAddRequest;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.response.BankCardDeleteResponse;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * The card form. With "TAG_BANK_INFO" it shows that card, whose remark can be changed or which can
 * be deleted; otherwise it adds a card of the pay mode in "TAG_PAY_MODE" (Stripe cards go through
 * Stripe's own endpoint). A change makes the card list reload.
 */
public class BankCardAddActivity extends AppCompatActivity {

    /**
     * Null means add mode. When set, it decides that Save calls modify, and it supplies the id
     * that delete sends.
     */
    private BankCardListResponse.Card card;
    /**
     * Falls back to PAY_MODE_CLOUD when the extra is absent. It is read only in add, and only to
     * pick the Stripe branch.
     */
    private int payMode;
    private EditText edt_card_number, edt_expiration_date, edt_cvv, edt_first_name, edt_last_name, edt_email, edt_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_add);
        // Needs a theme that has an action bar; without one, getSupportActionBar returns null.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        ((TextView) findViewById(R.id.fre_area)).setText(R.string.my_credit_card);

        edt_card_number = findViewById(R.id.edt_card_number);
        edt_expiration_date = findViewById(R.id.edt_expiration_date);
        edt_cvv = findViewById(R.id.edt_cvv);
        edt_first_name = findViewById(R.id.edt_first_name);
        edt_last_name = findViewById(R.id.edt_last_name);
        edt_email = findViewById(R.id.edt_email);
        edt_remark = findViewById(R.id.edt_remark);

        // A missing extra yields null here, which keeps the activity in add mode.
        card = (BankCardListResponse.Card) getIntent().getSerializableExtra("TAG_BANK_INFO");
        payMode = getIntent().getIntExtra("TAG_PAY_MODE", ApiUrlUtIL.PAY_MODE_CLOUD);
        if (card != null) {
            edt_card_number.setText(card.credit_card);
            edt_expiration_date.setText(card.expiration_date);
            edt_first_name.setText(card.first_name);
            edt_last_name.setText(card.last_name);
            edt_email.setText(card.credit_email);
            edt_remark.setText(card.remark);
            // The remark stays editable because modify sends nothing but the remark.
            for (EditText e : new EditText[]{edt_card_number, edt_expiration_date, edt_first_name, edt_last_name, edt_email}) {
                e.setEnabled(false);
            }
            edt_cvv.setVisibility(View.GONE);
            // Delete is revealed only here, so the delete branch in onClick can rely on card being
            // non-null.
            findViewById(R.id.btn_delete_card).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches on the view id; a click from any id not listed does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_save_card:
                if (card != null) {
                    modify();
                } else {
                    add();
                }
                break;
            case R.id.btn_delete_card:
                String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                post(ApiUrlUtIL.API_CARD_DELETE, new BankCardDeleteRequest(token, card.id));
                break;
        }
    }

    private void add() {
        // Spaces are stripped before the length check, so "1234 5678 9012" becomes 12 digits and
        // passes.
        String number = edt_card_number.getText().toString().replace(" ", "");
        String expiration = edt_expiration_date.getText().toString().trim();
        String cvv = edt_cvv.getText().toString().trim();
        // These are minimums only: at least 12 characters of number, a non-empty expiration and at
        // least 3 of CVV. Characters are not checked to be digits, and every failure shows the
        // same toast.
        if (number.length() < 12 || TextUtils.isEmpty(expiration) || cvv.length() < 3) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (payMode == ApiUrlUtIL.PAY_MODE_STRIPE) {
            // Stripe gets the three values joined by "|", for example "123456789012|12/30|123".
            // The names, e-mail and remark are not sent on this path.
            post(ApiUrlUtIL.API_CARD_ADD_STRIPE, new BankCardStripeAddRequest(token, number + "|" + expiration + "|" + cvv));
            return;
        }
        BankCardAddRequest request = new BankCardAddRequest(token);
        request.pay_mode = payMode;
        request.credit_card = number;
        request.expiration_date = expiration;
        request.cvv = cvv;
        request.first_name = edt_first_name.getText().toString().trim();
        request.last_name = edt_last_name.getText().toString().trim();
        request.credit_email = edt_email.getText().toString().trim();
        request.remark = edt_remark.getText().toString().trim();
        post(ApiUrlUtIL.API_CARD_ADD, request);
    }

    private void modify() {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // The card is identified by its number rather than its id, and the remark is trimmed
        // before sending.
        post(ApiUrlUtIL.API_CARD_MODIFY, new BankCardModifyRequest(token, card.credit_card, edt_remark.getText().toString().trim()));
    }

    /** Every card call answers code and info; code 1 closes the form and reloads the list. */
    private void post(String api, BaseRequest request) {
        DialogUtil.showDialog(this);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(api), request, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BankCardDeleteResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DialogUtil.closeDialog();
                        Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BankCardDeleteResponse response) {
                        DialogUtil.closeDialog();
                        // postAsyn passes null when the body is empty.
                        if (response == null) {
                            Toast.makeText(BankCardAddActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The server's info is toasted whether or not the call succeeded.
                        if (!TextUtils.isEmpty(response.info)) {
                            Toast.makeText(BankCardAddActivity.this, response.info, Toast.LENGTH_SHORT).show();
                        }
                        if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            // On any other code the form stays open so the user can try again.
                            BankCardListActivity.needRefresh = true;
                            finish();
                        }
                    }
                });
    }
}
