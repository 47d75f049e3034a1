/*
 * Centered dialog with a title, content text and one input box. Its confirm button passes the
 * typed text to a SureClickListener and then closes the dialog. builder() must run before any
 * setter or show, because it inflates the layout and creates the Dialog those methods use.
 */
package com.zh.sdx.uiPlugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zh.sdx.R;

public class EditTextDialog {
    private Dialog dialog;
    private TextView  txt_title, txt_content, txt_sure;
    private EditText et_input;
    private boolean showTitle = false;
    private Display display;

    /**
     * Optional; while it is null, the confirm button only dismisses the dialog.
     */
    private SureClickListener _sureClickListener;

    private Context context;

    public void dismiss() {
        // Swallows any exception, such as the one thrown when builder() was never called and
        // dialog is null.
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    public EditTextDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams")
    public EditTextDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_edittext, null);

        // 调整dialog背景大小
        view.setMinimumWidth(display.getWidth());

        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_content = view.findViewById(R.id.txt_content);
        et_input = view.findViewById(R.id.et_input);
        txt_sure = view.findViewById(R.id.txt_sure);

        // The listener runs before dismiss. getText().toString() yields an empty string, not null,
        // for an empty box.
        txt_sure.setOnClickListener(v -> {
            if (_sureClickListener != null) {
                _sureClickListener.onClick(et_input.getText().toString());
            }
            dialog.dismiss();
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // CENTER|LEFT with zero offsets centers the window vertically and starts it at the left
        // edge; the full-display minimum width then makes it span the screen.
        dialogWindow.setGravity(Gravity.CENTER | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        return this;
    }


    public EditTextDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public EditTextDialog setContent(String content) {
        txt_content.setVisibility(View.VISIBLE);
        txt_content.setText(content);
        return this;
    }

    public EditTextDialog setEditTextHintText(String hintText) {
        et_input.setHint(hintText);
        return this;
    }

    /**
     * Prefills the box; unless the user edits it, this text reaches the listener unchanged.
     */
    public EditTextDialog setEditTextText(String text) {
        et_input.setText(text);
        return this;
    }

    public EditTextDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public EditTextDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Unlike the other setters this returns void, so it cannot be chained and must be called as a
     * separate statement.
     */
    public void setOnSureClickListener(SureClickListener sureClickListener) {
        this._sureClickListener = sureClickListener;
    }

    public interface SureClickListener {
        void onClick(String text);
    }
}
