/*
 * Click listener that opens BankCardAddActivity from the context of the given ActionSheetDialog,
 * reading its package-visible context field. It does not dismiss the sheet.
 */
package com.zh.sdx.uiPlugin;

import android.content.Intent;
import android.view.View;

import com.zh.sdx.activity.BankCardAddActivity;

class BankCardAddClickListener implements View.OnClickListener {

    final ActionSheetDialog sheetDialog;

    BankCardAddClickListener(ActionSheetDialog sheetDialog){
        this.sheetDialog = sheetDialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(sheetDialog.context, BankCardAddActivity.class);
        sheetDialog.context.startActivity(intent);
    }
}
