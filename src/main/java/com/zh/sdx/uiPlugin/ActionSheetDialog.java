/*
 * Shows a sheet of tappable text rows as a Dialog pinned to the bottom of the screen. Callers must
 * call builder() first, because it inflates the layout and creates the dialog that setTitle,
 * setCancelable, setCanceledOnTouchOutside and show all use. addSheetItem only appends to a list.
 * The rows are built from that list each time show runs: it clears the content area and then
 * either lays out the items with divider lines between them or inserts a custom view. Tapping a
 * row calls that row's listener with its 1-based position and tag, then dismisses the dialog.
 */
package com.zh.sdx.uiPlugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zh.sdx.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("AlibabaClassNamingShouldBeCamel")
public class ActionSheetDialog {
    /**
     * Package-visible so that BankCardAddClickListener can start an activity from it.
     */
    Context context;
    private Dialog dialog;
    private TextView txt_cancel, txt_title;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * Set by setTitle and read only when row backgrounds are chosen in setSheetItems.
     */
    private boolean showTitle = false;
    /**
     * Created by the first addSheetItem and null until then; setSheetItems treats null and empty
     * the same way.
     */
    private List<SheetItem> sheetItemList;
    /**
     * Taken from the window service at construction. Its width sets the sheet's minimum width, and
     * its height caps the scroll area when there are many items.
     */
    private Display display;

    /**
     * Only caches the context and the default display; no views or dialog exist until builder()
     * runs.
     */
    public ActionSheetDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        // The catch swallows any exception, including the NullPointerException thrown when
        // builder() was never called and dialog is still null.
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    @SuppressLint("InflateParams")
    public ActionSheetDialog builder() {

        // Inflates with a null root, which the SuppressLint above allows. The minimum width equal
        // to the display width makes the sheet at least as wide as the screen.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_actionsheet, null);

        view.setMinimumWidth(display.getWidth());
        sLayout_content = view.findViewById(R.id.sLayout_content);
        lLayout_content = view.findViewById(R.id.lLayout_content);
        txt_title = view.findViewById(R.id.txt_title);
        txt_cancel = view.findViewById(R.id.txt_cancel);
        // The cancel row only dismisses the dialog and calls no item listener.
        txt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // BOTTOM|LEFT with x and y offsets of 0 pins the window to the bottom-left corner, so
        // together with the full-width view the sheet lies along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }

    /**
     * txt_title is assigned in builder(), so calling this first would throw.
     */
    public ActionSheetDialog setTitle(String title) {
        showTitle = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Adds an item to the sheet.
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, Object tag,
                                          OnSheetItemClickListener itemClickListener) {
        // Items keep their call order. Duplicates are allowed, and each one becomes its own row.
        // The color may be null, in which case Blue is used when the rows are built.
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<>();
        }
        sheetItemList.add(new SheetItem(strItem, color, tag, itemClickListener));
        return this;
    }

    /**
     * set items
     */
    private void setSheetItems(View customView, boolean isSheet) {
        // True builds rows from the items. False puts customView in the content area instead. The
        // rows of an earlier call are cleared first, so showing twice does not repeat them.
        lLayout_content.removeAllViews();
        // When isSheet is true but no items were added, the method returns after showing the
        // cancel row and leaves the content area empty.
        if (isSheet) {
            //如果是sheet，显示
            txt_cancel.setVisibility(View.VISIBLE);
            if (sheetItemList == null || sheetItemList.size() <= 0) {
                return;
            }

            int size = sheetItemList.size();

            // limit the height when there are many items
            if (size >= 7) {
                // From seven items on, the scroll view is fixed at half the display height, so a
                // 2400 px display gives 1200 px and a long list scrolls instead of growing past
                // the screen. With fewer items the height is left as it was.
                LayoutParams params = (LayoutParams) sLayout_content
                        .getLayoutParams();
                params.height = display.getHeight() / 2;
                sLayout_content.setLayoutParams(params);
            }

            // Counting from 1 makes the position passed to the listener 1-based: tapping the first
            // row reports which = 1.
            for (int i = 1; i <= size; i++) {
                SheetItem sheetItem = sheetItemList.get(i - 1);
                String strItem = sheetItem.name;
                SheetItemColor color = sheetItem.color;
                final OnSheetItemClickListener listais = sheetItem.itemClickListener;

                TextView textView = new TextView(context);

                textView.setText(strItem);
                textView.setTextSize(18);
                // This gray is replaced below, because both branches of the color step set the
                // text color again.
                textView.setTextColor(context.getResources().getColor(R.color.gray_middle));
                textView.setGravity(Gravity.CENTER);

                // 背景图片
                if (size == 1) {
                    // Every branch of this choice assigns selector_background, so neither the row
                    // position nor showTitle changes the result.
                    if (showTitle) {
                        textView.setBackgroundResource(R.drawable.selector_background);
                    } else {
                        textView.setBackgroundResource(R.drawable.selector_background);
                    }

                } else {
                    if (showTitle) {
                        if (i >= 1 && i < size) {
                            textView.setBackgroundResource(R.drawable.selector_background);
                        } else {
                            textView.setBackgroundResource(R.drawable.selector_background);
                        }

                    } else {
                        if (i == 1) {
                            textView.setBackgroundResource(R.drawable.selector_background);
                        } else if (i < size) {
                            textView.setBackgroundResource(R.drawable.selector_background);
                        } else {
                            textView.setBackgroundResource(R.drawable.selector_background);
                        }

                    }
                }

                // 字体颜色
                if (color == null) {
                    // A null color falls back to Blue's string, and Color.parseColor reads the
                    // #RRGGBB value held by each enum constant.
                    textView.setTextColor(Color.parseColor(ActionSheetDialog.SheetItemColor.Blue
                            .getName()));
                } else {
                    textView.setTextColor(Color.parseColor(color.getName()));
                }

                // 高度
                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 45 dp to pixels, rounding to the nearest pixel. At density 2.0 this is
                // (int)(90 + 0.5) = 90 px, and at density 1.5 it is (int)(67.5 + 0.5) = 68 px.
                int height = (int) (45 * scale + 0.5f);
                textView.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, height));
                // Copies i into a final variable for the click listener, so each row keeps its own
                // position.
                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener runs before dismiss. If the item was added with a null
                        // listener, the tap throws here and the dialog stays open.
                        listais.onClick(index, sheetItem.tag);
                        dialog.dismiss();
                    }
                });

                lLayout_content.addView(textView);

                // Stopping after the last row puts dividers only between rows: n items give n - 1
                // lines.
                if (i == size)
                    break;

                Log.d("TAG_LOG","add view here");
                // A new divider layout is inflated for each gap, and its view_line is added after
                // the row above it.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_line, null);
                View txt_view = view.findViewById(R.id.view_line);
                lLayout_content.addView(txt_view);
            }
        } else {
            //否则，是dialog，添加view
            if (customView != null) {
                // The custom view fills the content area in both width and height; a null
                // customView leaves the area empty.
                customView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                lLayout_content.addView(customView);
            }
        }

    }

    /**
     * Rebuilds the content on every call before showing, so items added between two show calls
     * appear the second time.
     */
    public void show(View customView, boolean isSheet) {
        setSheetItems(customView, isSheet);
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        public void onClick(int which, Object tag);
    }

    /**
     * Each constant holds a hex color string. setName changes that string on the shared constant,
     * which affects every later use of it.
     */
    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Black("#000000");

        private String name;

        private SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * An inner, non-static class, so each item holds a reference to the dialog that created it.
     */
    public class SheetItem {
        String name;
        OnSheetItemClickListener itemClickListener;
        SheetItemColor color;
        Object tag;

        public SheetItem(String name, SheetItemColor color, Object tag,
                         OnSheetItemClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.tag = tag;
            this.itemClickListener = itemClickListener;
        }
    }
}
