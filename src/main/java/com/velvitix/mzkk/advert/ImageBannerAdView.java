package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Banner advert row of the picture lists (choice and street feeds).
 */
public class ImageBannerAdView extends BaseAdvertView {

    public ImageBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on every bind: shows a new advert. */
    public void refreshAdvert() {
        loadAdvert();
    }
}
