package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Advert cell of the staggered picture grids.
 */
public class ImageFlowAdvertView extends BaseAdvertView {

    public ImageFlowAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on every bind: shows a new advert. */
    public void refreshAdvert() {
        loadAdvert();
    }
}
