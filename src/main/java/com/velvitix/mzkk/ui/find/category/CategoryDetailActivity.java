/*
 * Shows goods for one category or model in a two-column staggered grid, fetched page by page from
 * the URL and id passed by CategoryActivity, and opens ImageDetailActivity for a tapped item. The
 * adapter class depends on Constant.isPush, but both candidates extend
 * BaseCategoryDetailRecyclerAdapter, so the rest of the code treats them alike. Refresh follows
 * the same delayed refreshData-then-loadData path as CategoryActivity. Reaching the bottom first
 * puts the layout into its load-more state and then loads the next page. Each delivered page ends
 * both animations, is set or appended by page number, and is followed by setCategoryDataNull on
 * the view model.
 */
package com.velvitix.mzkk.ui.find.category;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.ui.adapter.BaseCategoryDetailRecyclerAdapter;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.StaggeredDividerItemDecoration;

public class CategoryDetailActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private final String TAG = getClass().getSimpleName();
    private TextView mTextTitle;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private StaggeredGridLayoutManager mLayoutManager;
    private View mBtnTop;

    private String mUrl;

    private BaseCategoryDetailRecyclerAdapter mRecyclerAdapter;
    private CategoryDetailViewModel mViewModel;
    /**
     * Id from the intent. It holds a category tag id or a mote id, depending on which list the
     * user came from, and goes to the view model together with mUrl on every load.
     */
    private String mCategoryTagId;

    /**
     * Used for the layout manager, the item decoration and the size of the position array in the
     * scroll listener. That listener reads indexes 0 and 1, so the value must stay at least 2.
     */
    final int spanCount = 2;

    @Override
    public void initView() {
        mTextTitle = findViewById(R.id.tv_title);
        mBtnTop = findViewById(R.id.btn_top);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        // Marks the grid's own size as independent of its contents, so adapter changes do not
        // force RecyclerView to remeasure itself.
        mRecyclerView.setHasFixedSize(true);
        // 禁用掉默认的动画效果：
        mRecyclerView.setItemAnimator(null);

        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, the layout never moves items to close gaps on its own. The scroll
        // listener calls invalidateSpanAssignments itself near the top.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(this, 0, spanCount));

        // Both adapter classes extend BaseCategoryDetailRecyclerAdapter, which supplies
        // setLoadMore, setData, addData and the click listener used below.
        mRecyclerAdapter = Constant.isPush ? new CategoryDetailRecyclerAdapter(this)
                : new VerifyCategoryDetailRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2f);
        refreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("extra_title");
        if (mTextTitle != null) {
            mTextTitle.setText(title);
        }
        mUrl = getIntent().getStringExtra("extra_url");
        mCategoryTagId = getIntent().getStringExtra("category_tag_id");
        mViewModel = new ViewModelProvider(this).get(CategoryDetailViewModel.class);
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);

        mRecyclerAdapter.setOnItemClickListener(new BaseCategoryDetailRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods info) {
                // The tapped Goods is passed whole to the image detail screen.
                ImageDetailActivity.startImageDetail(mContext, info);
            }
        });

        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Filled with the first completely visible position in each of the spanCount columns.
            int[] firstlyVisibleItemPositions = new int[spanCount];
            mLayoutManager.findFirstCompletelyVisibleItemPositions(firstlyVisibleItemPositions);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // When either column's first fully visible item is position 1, the list is near
                // the top. Span assignments are then rebuilt so that gaps left under
                // GAP_HANDLING_NONE are laid out again.
                if (firstlyVisibleItemPositions[0] == 1 || firstlyVisibleItemPositions[1] == 1) {
                    mLayoutManager.invalidateSpanAssignments();
                }

                boolean scrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);

                Log.d(TAG, "SCROLL_STATE_IDLE=" + scrollIdle);

                if (!recyclerView.canScrollVertically(1) && mViewModel != null) {
                    // isLoadingMore keeps a second idle event at the bottom from scheduling
                    // another load while one is pending. beginLoadingMore sets that state, and
                    // endLoadingMore in the observer clears it.
                    if (mViewModel.isLoadMore() && mRefreshLayout != null && !mRefreshLayout.isLoadingMore()) {
                        mRefreshLayout.beginLoadingMore();
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 1000);
                    }
                }


                // The button shows only when both columns have scrolled past their first items.
                // First fully visible positions 6 and 5 show it; 6 and 3 keep it hidden.
                if (firstlyVisibleItemPositions[0] >= 5 && firstlyVisibleItemPositions[1] >= 4) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.GONE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the listener added in setListener.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category_detail;
    }

    public void onBackView(View view) {
        finish();
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // After one second, refreshData runs before loadData; loadData's observer then ends the
        // refresh animation.
        if (mRefreshLayout != null) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewModel.refreshData();
                    loadData();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returns false and starts nothing; the scroll listener begins load-more itself.
        return false;
    }

    private void loadData() {
        if (mViewModel != null) {
            // The observer is bound to this activity's lifecycle. The URL and the id go to the
            // view model together.
            mViewModel.getCategoryData(mUrl, mCategoryTagId).observe(this, new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo goodsInfo) {
                    if (mRefreshLayout != null) {
                        // Both animations end before the null check, so whichever one started,
                        // refresh or load-more, stops even on a failed or empty page.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }

                    // A null page or a null data list leaves the grid unchanged and also skips
                    // setCategoryDataNull.
                    if (goodsInfo == null || goodsInfo.getData() == null) {
                        return;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerAdapter != null) {
                                // The flag is handed over first, so the adapter has it when
                                // setData or addData redraws.
                                mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());

                                // Page "1" replaces the grid; any later page is appended.
                                if (TextUtils.equals("1", goodsInfo.getCurrent_page())) {
                                    mRecyclerAdapter.setData(goodsInfo.getData());
                                } else {
                                    mRecyclerAdapter.addData(goodsInfo.getData());
                                }
                            }

                            if (mViewModel != null) {
                                // Runs only after the adapter has taken the page, inside the
                                // posted main-thread run.
                                mViewModel.setCategoryDataNull();
                            }
                        }
                    });
                }
            });
        }
    }
}
