// Stand-in for the Google Mobile Ads banner AdView (com.google.android.gms.ads); no ad service is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A banner view usable in XML. Once loaded it draws a plain grey box with the word 广告. A
 * banner does not load while paused; destroy() empties it.
 */
public class AdView extends View {
    /** Standard banner height in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable mLoad = new Runnable() {
        @Override
        public void run() {
            mLoaded = true;
            invalidate();
        }
    };
    private boolean mRequested;
    private boolean mPaused;
    private boolean mLoaded;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    /** Loads on a later main-thread turn, as a real request would complete. */
    public void loadAd(AdRequest adRequest) {
        mRequested = true;
        if (!mPaused) {
            post(mLoad);
        }
    }

    public void pause() {
        mPaused = true;
        removeCallbacks(mLoad);
    }

    public void resume() {
        mPaused = false;
        if (mRequested && !mLoaded) {
            post(mLoad);
        }
    }

    public void destroy() {
        removeCallbacks(mLoad);
        mRequested = false;
        mLoaded = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mLoaded) {
            return;
        }
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.DKGRAY);
        float baseline = (getHeight() - mPaint.descent() - mPaint.ascent()) / 2;
        canvas.drawText("广告", getWidth() / 2f, baseline, mPaint);
    }
}
