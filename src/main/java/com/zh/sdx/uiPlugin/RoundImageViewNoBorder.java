/*
 * Owns the oval outline provider that both round image views use. Clipping to it turns the
 * centre-cropped image into a circle when the view is square.
 */
package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round image without a border.
 */
public class RoundImageViewNoBorder extends AppCompatImageView {

    static final ViewOutlineProvider OVAL = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // The size is read at each outline request, so one static provider serves views of any
            // size; a non-square view clips to an ellipse.
            outline.setOval(0, 0, view.getWidth(), view.getHeight());
        }
    };

    public RoundImageViewNoBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(OVAL);
        setClipToOutline(true);
    }
}
