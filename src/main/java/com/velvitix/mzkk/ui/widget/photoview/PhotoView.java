package com.velvitix.mzkk.ui.widget.photoview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture fitted to the view and zooms it with a pinch (1x to 3x).
 * While zoomed, one finger moves the picture and the parent pager does not take the touch.
 * Long clicks are still reported through the normal View handling.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 3f;

    /** Fits the drawable into the view, like FIT_CENTER. */
    private final Matrix mBaseMatrix = new Matrix();
    /** The user's zoom and move, applied after mBaseMatrix. */
    private final Matrix mZoomMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private final ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                mZoomMatrix.postScale(factor, factor,
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by the super constructor before the fields exist.
        if (mScaleDetector != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        boolean zoomed = getZoom() > 1f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch is not a long press.
                cancelLongPress();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue moving from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (zoomed && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mZoomMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    applyZoom();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            default:
                break;
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        }
        super.onTouchEvent(event);
        return true;
    }

    private float getZoom() {
        mZoomMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Fits the current drawable into the view and drops any zoom. */
    private void resetZoom() {
        mBaseMatrix.reset();
        mZoomMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && contentWidth() > 0 && contentHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, contentWidth(), contentHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyZoom();
    }

    /** Keeps the picture centred where it is smaller than the view and edge to edge where larger. */
    private void applyZoom() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mZoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mDrawMatrix.mapRect(mRect);
            float dx = fit(mRect.left, mRect.right, contentWidth());
            float dy = fit(mRect.top, mRect.bottom, contentHeight());
            mZoomMatrix.postTranslate(dx, dy);
            mDrawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(mDrawMatrix);
    }

    private static float fit(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
