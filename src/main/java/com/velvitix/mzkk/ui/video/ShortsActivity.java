/*
 * Shows goods in a three-column staggered grid with pull-to-refresh and load-more, seeded from the
 * list, position, page and load-more flag passed in the launching intent. `initData` puts the page
 * and flag into `ShortsViewModel`, fills the adapter and scrolls to the given position. It uses
 * the adapter and refresh layout created in `initView`, so `initView` must run first. Pull-down
 * refresh and reaching the bottom at rest both call `loadData`, which observes the view model's
 * `LiveData`. Data for page "1" replaces the list and any other page is appended. Tapping an item
 * opens `ShortsVideoActivity` with the same list, page and flag.
 */
package com.velvitix.mzkk.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.ui.widget.StaggeredDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShortsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();

    /**
     * 启动短视频列表
     */
    public static void startShortsVideo(Context context, List<Goods> goods,
                                        int position, int currentPage, boolean isLoadMore) {
        Intent intent = new Intent(context, ShortsActivity.class);
        // The cast needs `goods` to be an `ArrayList` at runtime; any other `List` implementation
        // throws `ClassCastException` here.
        intent.putParcelableArrayListExtra("goods_data",
                (ArrayList<? extends Parcelable>) goods);
        intent.putExtra("goods_position", position);
        intent.putExtra("goods_page", currentPage);
        intent.putExtra("goods_load_more", isLoadMore);
        context.startActivity(intent);
    }

    private ShortsViewModel mViewModel;
    private BGARefreshLayout mRefreshLayout;
    private View mBtnTop;

    private RecyclerView mRecyclerView;
    private ShortsRecyclerAdapter mRecyclerAdapter;

    /**
     * Also sizes the positions array the scroll listener fills, with one slot per column.
     */
    final int spanCount = 3; // 瀑布流列数
    private StaggeredGridLayoutManager mLayoutManager;
    private int position = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_shorts;
    }

    @Override
    public void initView() {
        mBtnTop = findViewById(R.id.btn_top);

        // 视频列表
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // With no item animator, replacing or appending data redraws items without animated moves.
        mRecyclerView.setItemAnimator(null);
        mLayoutManager = new StaggeredGridLayoutManager(spanCount,
                StaggeredGridLayoutManager.VERTICAL);
        // The layout manager does not rebalance column gaps by itself; the scroll listener calls
        // `invalidateSpanAssignments` near the top instead.
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(mLayoutManager); // 设置瀑布流布局
        StaggeredDividerItemDecoration itemDecoration = new StaggeredDividerItemDecoration(
                getContext(), 1.0f, spanCount);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerAdapter = new ShortsRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // 上拉下拉加载
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder refreshViewHolder =
                new BGAMeiTuanRefreshViewHolder(getContext(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2.0f);
        refreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        mViewModel = new ViewModelProvider(this).get(ShortsViewModel.class);
        Intent intent = getIntent();
        // Missing extras give page 0, no load-more, position 0 and no list.
        mViewModel.setCurrentPage(intent.getIntExtra("goods_page", 0));
        mViewModel.setLoadMore(intent.getBooleanExtra("goods_load_more", false));
        position = intent.getIntExtra("goods_position", 0);
        mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
        mRecyclerAdapter.setData(intent.getParcelableArrayListExtra("goods_data"));
        // An empty list starts a refresh, which goes through `onBGARefreshLayoutBeginRefreshing`
        // to fetch data.
        if (mRecyclerAdapter.getItemCount() <= 0) {
            mRefreshLayout.beginRefreshing();
        }
        mRecyclerView.scrollToPosition(position);
    }
    @Override
    public void setListener() {
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mRecyclerAdapter.setOnItemClickListener(new ShortsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(List<Goods> goods, int position) {
                // The view model's page and flag are passed on so the next screen can keep paging
                // from where this list stands.
                ShortsVideoActivity.startShortsVideo(getContext(), goods, position,
                        mViewModel.getCurrentPage(), mViewModel.isLoadMore());
            }
        });
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * 返回按钮点击
     */
    public void onBackView(View view) {
        finish();
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves load-more to this class; it is started from the scroll listener
        // instead of from the layout.
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            // After a one-second delay, the view model state is reset and then reloaded, so the
            // first page comes back and replaces the list.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 下拉刷新，重置数据
                    mViewModel.refreshData();
                    loadData();
                }
            }, 1000);
        }
    }

    /**
     * RecyclerView滚动事件监听
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int[] positions = new int[spanCount];
            // Each slot gets the first fully visible position in its column; for example, `{0, 1,
            // 2}` at the very top.
            mLayoutManager.findFirstCompletelyVisibleItemPositions(positions);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Seeing item 1 fully visible in the first or second column means the list is back
                // near the top, where spans are reassigned to close gaps.
                if (positions[0] == 1 || positions[1] == 1) {
                    mLayoutManager.invalidateSpanAssignments();
                }
                // The `isLoadingMore` check keeps repeated idle events at the bottom from starting
                // overlapping loads. The view model flag stops loading once it reports no more
                // pages.
                if (!recyclerView.canScrollVertically(RecyclerView.FOCUS_DOWN) &&
                        mViewModel != null && mViewModel.isLoadMore() &&
                        mRefreshLayout != null && !mRefreshLayout.isLoadingMore()) {
                    // 加载更多
                    mRefreshLayout.beginLoadingMore();
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 1000);
                }
                // The top button shows only when column 0's first fully visible item is at least
                // 10 and column 1's is at least 11. For example, `{12, 13, 14}` shows it and `{9,
                // 10, 11}` hides it. Any drag hides it.
                if (positions[0] >= 10 && positions[1] >=  11) {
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
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * 获取档案数据
     */
    private void loadData() {
        if (mViewModel != null) {
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            // Earlier observers are removed so refresh and load-more calls do not stack up
            // handlers that would each apply the same result.
            goodsData.removeObservers(this);
            goodsData.observe(this, new Observer<GoodsInfo>() {
                @Override
                public void onChanged(@Nullable final GoodsInfo data) {
                    if (mRefreshLayout != null) {
                        // One observer serves both refresh and load-more, so both indicators are
                        // stopped. This happens even when the result is null and the adapter is
                        // left unchanged.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    if (data == null) {
                        return;
                    }
                    if (data.getData() == null) {
                        return;
                    }
                    // Posting to the main looper defers the adapter update to a later main-thread
                    // message.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setGoodsData(data);
                        }
                    });
                }
            });
        }
    }

    /**
     * 设置档案数据列表
     *
     * @param data 档案数据
     */
    private void setGoodsData(GoodsInfo data) {
        if (mRecyclerAdapter != null) {
            // The flag is copied on every result so the adapter follows whether the view model
            // still allows more pages.
            mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
            // A page of "1" means a refresh and replaces the list; any other page value appends to
            // it.
            if (TextUtils.equals("1", data.getCurrent_page())) {
                mRecyclerAdapter.setData(data.getData());
            } else {
                mRecyclerAdapter.addData(data.getData());
            }
        }
    }
}
