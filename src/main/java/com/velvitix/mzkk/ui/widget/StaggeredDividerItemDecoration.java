package com.velvitix.mzkk.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Gaps of {@code spacing} dp between the items of a StaggeredGridLayoutManager: between the
 * columns (each column gives up the same width) and below every item. Full-span rows such as the
 * footers keep their whole width.
 */
public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public StaggeredDividerItemDecoration(Context context, float spacing, int spanCount) {
        this.spacing = (int) (spacing * context.getResources().getDisplayMetrics().density + 0.5f);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        outRect.bottom = spacing;
        if (params.isFullSpan()) {
            return;
        }
        int column = params.getSpanIndex();
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
    }
}
