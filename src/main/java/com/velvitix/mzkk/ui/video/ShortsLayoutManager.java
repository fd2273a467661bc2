package com.velvitix.mzkk.ui.video;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager that pages one item per screen (PagerSnapHelper) and reports the pages:
 * onPageSelected for the page that settles, the first one after layout too, and onPageRelease for
 * a page that leaves the RecyclerView. Release follows the detach, so a page that comes back is
 * reattached (its VideoView gets a new surface) before it is selected again.
 */
public class ShortsLayoutManager extends LinearLayoutManager {
    private final PagerSnapHelper mSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private RecyclerView mRecyclerView;
    /** The page last reported as selected, while it is attached. */
    private View mSelectedView;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    if (view == mSelectedView) {
                        mSelectedView = null;
                    }
                    if (mOnViewPagerListener != null) {
                        mOnViewPagerListener.onPageRelease(view);
                    }
                }
            };

    public ShortsLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        mSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachListener);
        mSnapHelper.attachToRecyclerView(null);
        mRecyclerView = null;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // The first page after the initial layout or scrollToPosition; pages reached by a scroll
        // are reported once the scroll is idle.
        if (mRecyclerView != null && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            selectSnapView();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            selectSnapView();
        }
    }

    /** Reports the page the snap helper settles on, once per page. */
    private void selectSnapView() {
        View view = mSnapHelper.findSnapView(this);
        if (mOnViewPagerListener == null || view == null || view == mSelectedView) {
            return;
        }
        mSelectedView = view;
        mOnViewPagerListener.onPageSelected(view);
    }
}
