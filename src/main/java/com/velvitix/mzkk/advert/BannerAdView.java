package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Banner advert row of the category list.
 */
public class BannerAdView extends BaseAdvertView {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called on every bind: shows a new advert. */
    public void refreshAd() {
        loadAdvert();
    }
}
