/*
 * Builds a confirmation dialog with up to two buttons from a fixed layout. Callers chain Builder
 * setters to collect text, listeners and flags, then call create, which inflates the layout,
 * applies the settings to its views and returns a CommonDialog with that layout as its content.
 * Each button calls its optional listener and then dismisses the dialog. The body shows either a
 * plain message or a view the caller supplies.
 */
package com.zh.sdx.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zh.sdx.R;

public class CommonDialog extends BaseDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Only holds settings, and no view is touched until create, so setters may be called in any
     * order and a later call overwrites an earlier one.
     */
    public static class Builder {

        private Context context;
        private String message;
        private String leftText;
        private String rightText;
        private int RightTextViewColorResID;
        private boolean isSingleBtn;
        private boolean cancelAble;
        private boolean hideConfirm;
        private View ll_confirm;
        private DialogInterface.OnClickListener leftTextViewClickListener;
        private DialogInterface.OnClickListener rightTextViewClickListener;
        private View contentView;

        /**
         * The literal defaults are replaced at once by the localized cancel and confirm strings,
         * so those resources are the labels whenever only a listener is passed.
         */
        public Builder(Context context) {
            leftText = "Cancel";
            rightText = "Confirm";
            RightTextViewColorResID = 0;
            this.context = context;
            leftText = context.getString(R.string.lable_name_cancel);
            rightText = context.getString(R.string.lable_name_confirm);
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            contentView = v;
            return this;
        }

        public Builder setisSingleBtn(boolean isSingleBtn) {
            this.isSingleBtn = isSingleBtn;
            return this;
        }

        public Builder setRightTextView(String rightText, DialogInterface.OnClickListener rightTextViewClickListener) {
            this.rightText = rightText;
            this.rightTextViewClickListener = rightTextViewClickListener;
            return this;
        }

        /**
         * Keeps the current label, which is the localized confirm text unless the two-argument
         * overload set another.
         */
        public Builder setRightTextView(DialogInterface.OnClickListener rightTextViewClickListener) {
            this.rightTextViewClickListener = rightTextViewClickListener;
            return this;
        }

        /**
         * Takes a color resource ID, not a color value; 0 is the sentinel that keeps the layout's
         * own text color.
         */
        public Builder setRightTextViewColor(int RightTextViewColorResID) {
            this.RightTextViewColorResID = RightTextViewColorResID;
            return this;
        }

        public Builder setLeftTextView(String leftText, DialogInterface.OnClickListener leftTextViewClickListener) {
            this.leftText = leftText;
            this.leftTextViewClickListener = leftTextViewClickListener;
            return this;
        }

        public Builder setLeftTextView(DialogInterface.OnClickListener leftTextViewClickListener) {
            this.leftTextViewClickListener = leftTextViewClickListener;
            return this;
        }

        /**
         * One-way flag: create hides the layout's ll_confirm view, and no setter clears the flag
         * again.
         */
        public Builder hideConfirm() {
            hideConfirm = true;
            return this;
        }

        /**
         * One-way flag that starts false; create passes it to setCanceledOnTouchOutside.
         */
        public Builder setCancelAble(){
            cancelAble = true;
            return this;
        }


        /**
         * Each call builds a new dialog and view tree but reuses this builder's contentView, and
         * addView throws if a view already has a parent, so when a content view is set each
         * builder should call create only once.
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The click listeners capture this final reference so they can hand the dialog to the
            // DialogInterface callbacks and then dismiss it.
            final CommonDialog dialog = new CommonDialog(context, R.style.common_default_dialog_style);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            ll_confirm = layout.findViewById(R.id.ll_confirm);
            if( hideConfirm ){
                ll_confirm.setVisibility(View.GONE);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View middleView = layout.findViewById(R.id.middle_view);
            // In single-button mode the left button and middle_view are hidden, and leftText and
            // the left listener are ignored.
            if (!isSingleBtn) {
                // set the left button
                ((TextView) layout.findViewById(R.id.tv_simple_dialog_left))
                        .setText(leftText);
                layout.findViewById(R.id.tv_simple_dialog_left)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (leftTextViewClickListener != null) {
                                    leftTextViewClickListener.onClick(
                                            dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                                // Dismisses after the listener returns, whether or not a listener
                                // was set, so the listener runs while the dialog is still showing.
                                dialog.dismiss();
                            }
                        });
            } else {
                layout.findViewById(R.id.tv_simple_dialog_left).setVisibility(
                        View.GONE);
                middleView.setVisibility(View.GONE);
            }
            TextView right = ((TextView) layout.findViewById(R.id.tv_simple_dialog_right));
            right.setText(rightText);
            if( RightTextViewColorResID != 0 ) {
                right.setTextColor(context.getResources().getColor(RightTextViewColorResID));
            }
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rightTextViewClickListener != null) {
                        rightTextViewClickListener.onClick(
                                dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                    // Same order as the left button: the BUTTON_POSITIVE listener first, then
                    // dismiss.
                    dialog.dismiss();
                }
            });
            // set the message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            // The message branch above wins when both a message and a contentView are set;
            // setContentView then makes this layout the dialog's only content.
            dialog.setContentView(layout);
            // The flag defaults to false, so without setCancelAble an outside tap leaves the
            // dialog open.
            if (cancelAble) {
                dialog.setCanceledOnTouchOutside(true);
            } else {
                dialog.setCanceledOnTouchOutside(false);
            }
            return dialog;
        }

    }

}
