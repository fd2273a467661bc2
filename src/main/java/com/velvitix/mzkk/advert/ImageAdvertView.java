package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Advert page of the picture viewer and advert cell of the shorts grid.
 */
public class ImageAdvertView extends BaseAdvertView {

    public ImageAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on every bind: shows a new advert. */
    public void refreshAdvert() {
        loadAdvert();
    }
}
