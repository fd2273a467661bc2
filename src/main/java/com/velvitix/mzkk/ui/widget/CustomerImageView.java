/*
 * Image view that measures itself 1.12 times as wide as the width it is offered and exactly as
 * tall as the height offered, whatever it displays.
 */
package com.velvitix.mzkk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomerImageView extends ImageView {
    public CustomerImageView(Context context) {
        super(context);
    }

    public CustomerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomerImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec modes are ignored; an offered width of 1000 yields 1120 and the height is taken as
        // given.
        setMeasuredDimension((int) (1.12F * MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.getSize(heightMeasureSpec));
    }
}
