package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * What every advert row's view_banner has in common: a horizontal row holding one banner of the
 * ad SDK, built in code, that loads a new advert on request.
 */
public abstract class BaseAdvertView extends LinearLayout {
    protected final AdView mAdView;

    public BaseAdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mAdView = new AdView(context);
        addView(mAdView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    /** Loads a new advert into the banner. */
    protected void loadAdvert() {
        mAdView.loadAd(new AdRequest.Builder().build());
    }
}
