package com.velvitix.mzkk.advert;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Big banner advert row of the ranking lists (and of the verify choice list): the row's rank beside
 * the banner. Nothing refreshes it, so it loads its advert when it is built.
 */
public class BigBannerAdView extends BaseAdvertView {
    private final TextView mOrder;

    public BigBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOrder = new TextView(context);
        mOrder.setGravity(Gravity.CENTER);
        mOrder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mOrder.setPadding(padding, 0, padding, 0);
        addView(mOrder, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        loadAdvert();
    }

    /** Shows the row's rank, e.g. "4". */
    public void setTextOrder(String order) {
        mOrder.setText(order);
    }
}
