/*
 * Crops its image to fill the view, then clips it to the oval outline shared with
 * RoundImageViewNoBorder.
 */
package com.zh.sdx.uiPlugin;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image clipped to a circle: the user's avatar.
 */
public class CircleButton extends AppCompatImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setOutlineProvider(RoundImageViewNoBorder.OVAL);
        setClipToOutline(true);
    }
}
