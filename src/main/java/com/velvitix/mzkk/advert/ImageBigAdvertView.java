package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen advert page of the short-video feed.
 */
public class ImageBigAdvertView extends BaseAdvertView {

    public ImageBigAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on every bind: shows a new advert. */
    public void refreshAdvert() {
        loadAdvert();
    }
}
