package com.zh.sdx.uiPlugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zh.sdx.R;

/**
 * A dialog with up to three input boxes.
 */
public class DoubleEditTextDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title, txt_content, txt_pay_now, txt_sure;
    private EditText et_input, et_input_2, et_input_3;
    private boolean showTitle = false;
    private Display display;
    private InputClickListener _inputClickListener;
    private TextView text_input_1_describe, text_input_2_describe, text_input_3_describe;
    private LinearLayout ll_security_code;

    /**
     * Any exception is swallowed, including the one thrown when builder() was never called and
     * dialog is still null.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    public DoubleEditTextDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before any setter, getter or show(). It creates the dialog and looks up every view
     * that those methods dereference.
     */
    @SuppressLint("InflateParams")
    public DoubleEditTextDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_double_edittext, null);
        // 调整dialog背景大小
        view.setMinimumWidth(display.getWidth());

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_content = view.findViewById(R.id.txt_content);
        et_input = view.findViewById(R.id.et_input);
        et_input_2 = view.findViewById(R.id.et_input_2);
        et_input_3 = view.findViewById(R.id.et_input_3);
        txt_sure = view.findViewById(R.id.txt_sure);
        txt_pay_now = view.findViewById(R.id.txt_pay_now);
        // Sure passes only the first two fields and does not dismiss. The listener closes the
        // dialog through the instance it receives. With no listener set, the button does nothing.
        txt_sure.setOnClickListener(v -> {
            if (_inputClickListener != null) {
                _inputClickListener.onSure(DoubleEditTextDialog.this,
                        et_input.getText().toString(),
                        et_input_2.getText().toString()
                );
            }
        });

        // Pay Now passes all three fields, also without dismissing. Empty fields arrive as "", not
        // null.
        txt_pay_now.setOnClickListener(v -> {
            if (null != _inputClickListener) {
                _inputClickListener.onPayNow(DoubleEditTextDialog.this,
                        et_input.getText().toString(),
                        et_input_2.getText().toString(),
                        et_input_3.getText().toString());
            }
        });

        // These labels get underlined text from the setEditTextNDescribe methods.
        text_input_1_describe = view.findViewById(R.id.text_input_1_describe);
        text_input_2_describe = view.findViewById(R.id.text_input_2_describe);
        text_input_3_describe = view.findViewById(R.id.text_input_3_describe);

        // Container of the security-code row; setSecurityCodeVisibility shows or hides it.
        ll_security_code = view.findViewById(R.id.ll_security_code);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Centered vertically and anchored left with zero offsets. The full-display minimum width
        // stretches it across the screen.
        dialogWindow.setGravity(Gravity.CENTER | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }

    /**
     * Set the title
     * @param title Title
     * @return  A double edittext dialog
     */
    public DoubleEditTextDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    /**
     * Set the content
     * @param content content text
     * @return A Double Edittext dialog
     */
    public DoubleEditTextDialog setContent(String content) {
        txt_content.setVisibility(View.VISIBLE);
        txt_content.setText(content);
        return this;
    }

    /**
     * Set the content
     * @param ss spannable string
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setContent(SpannableString ss) {
        txt_content.setVisibility(View.VISIBLE);
        txt_content.setText(ss);
        return this;
    }

    /**
     * Set the first edittext's hint text
     * @param hintText hint text
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setEditTextHintText(String hintText) {
        et_input.setHint(hintText);
        return this;
    }

    /**
     * Set the first edittext's inner text
     * @param text inner text
     * @return A double edittextdialog
     */
    public DoubleEditTextDialog setEditTextText(String text) {
        et_input.setText(text);
        return this;
    }

    /**
     * Set the second edittext's hint text
     * @param hintText hint text
     * @return A double Edittext dialog
     */
    public DoubleEditTextDialog setEditText2HintText(String hintText) {
        et_input_2.setHint(hintText);
        return this;
    }

    /**
     * Set the second edittext's inner text
     * @param text inner text
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setEditText2Text(String text) {
        et_input_2.setText(text);
        return this;
    }

    /**
     * Set the third edittext's hint text
     * @param hintText hint text
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setEditText3HintText(String hintText) {
        et_input_3.setHint(hintText);
        return this;
    }

    /**
     * Set the third edittext's inner text
     * @param text inner text
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setEditText3Text(String text) {
        et_input_3.setText(text);
        return this;
    }

    /**
     * Set the first edittext's describe text
     * @param describe describe text
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setEditText1Describe(String describe) {
        // The plain text is replaced at once by an underlined copy spanning the whole string.
        // describe must not be null, since the SpannableString constructor rejects it.
        text_input_1_describe.setText(describe);
        SpannableString spannableString = new SpannableString(describe);
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text_input_1_describe.setText(spannableString);
        return this;
    }

    /**
     * Set the second edittext's describe text
     * @param describe describe text
     * @return A double edittext dialog
     */
    public DoubleEditTextDialog setEditText2Describe(String describe) {
        // Same as the first label: the plain text is replaced by an underlined copy, and describe
        // must not be null.
        text_input_2_describe.setText(describe);
        SpannableString ss = new SpannableString(describe);
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text_input_2_describe.setText(ss);
        return this;
    }

    /**
     * Set the third edittext's describe text
     * @param describe describe text
     * @return A Double EditText dialog
     */
    public DoubleEditTextDialog setEditText3Describe(String describe) {
        // Same as the first label: the plain text is replaced by an underlined copy, and describe
        // must not be null.
        text_input_3_describe.setText(describe);
        SpannableString ss = new SpannableString(describe);
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text_input_3_describe.setText(ss);
        return this;
    }


    /**
     * Set the text of the "Pay Now" button
     * @param text button text
     * @return A Double EditText dialog
     */
    public DoubleEditTextDialog setPayNow(String text) {
        txt_pay_now.setText(text);
        return this;
    }

    /**
     * Control the dialog cancelable or not
     * @param cancel Controller
     * @return A Double Edittext dialog
     */
    public DoubleEditTextDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * If the user clicks on the outside region of the dialog,
     * control whether it cancels or not
     * @param cancel Controller
     * @return A Double Edittext dialog
     */
    public DoubleEditTextDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Only INVISIBLE also makes the background transparent: "#00ffffff" is ARGB with alpha 00. Any
     * other value, GONE included, paints it opaque white before the visibility is applied.
     */
    public DoubleEditTextDialog setSecurityCodeVisibility(int visibility) {
        if (visibility == View.INVISIBLE){
            ll_security_code.setBackgroundColor(Color.parseColor("#00ffffff"));
        }else {
            ll_security_code.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        ll_security_code.setVisibility(visibility);
        return this;
    }

    /**
     * Returns the field created by builder(); it is null if builder() has not run.
     */
    public EditText getEt_input() {
        return et_input;
    }

    public EditText getEt_input_2() {
        return et_input_2;
    }

    public TextView getTxt_sure() {
        return txt_sure;
    }

    public EditText getEt_input_3() {
        return et_input_3;
    }

    public LinearLayout getLl_security_code() {return ll_security_code;
    }

    /**
     * Throws NullPointerException if builder() has not been called.
     */
    public void show() {
        dialog.show();
    }

    /**
     * Replaces any earlier listener. Passing null turns both buttons into no-ops.
     */
    public DoubleEditTextDialog setInputClickListener(InputClickListener inputClickListener) {
        this._inputClickListener = inputClickListener;
        return this;
    }
    /**
     * Both callbacks leave dismissing to the implementer, for example with
     * editTextDialog.dismiss().
     */
    public interface InputClickListener {
        void onSure(DoubleEditTextDialog editTextDialog, String input1, String input2);

        void onPayNow(DoubleEditTextDialog editTextDialog, String input1, String input2, String input3);
    }
}
