/*
 * Image view whose measured height follows its drawable's aspect ratio at the width it is offered,
 * and which falls back to normal measuring when no drawable is set.
 */
package com.velvitix.mzkk.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AutoHeightImageView extends AppCompatImageView {
    public AutoHeightImageView(Context context) {
        super(context);

    }

    public AutoHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    public AutoHeightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        if (d != null) {
            // height follows the drawable's aspect ratio
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For a width of 1080 and a 400×300 drawable, the height is ceil(1080 × 300 / 400) =
            // 810. The incoming height spec is ignored.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
