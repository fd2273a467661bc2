/*
 * Shows goods from LastViewModel in a two-column staggered grid, with pull-to-refresh, loading of
 * further pages when the grid reaches its bottom, and a back-to-top button. A pull-down calls
 * refreshData and then loadData one second later. Reaching the bottom shows the layout's load-more
 * indicator and calls loadData one second later. loadData observes the view model's LiveData and
 * ends both indicators. It gives page "1" to the adapter's setData and other pages to addData,
 * then clears the held value with setGoodsDataNull. initView must run before initData and
 * setListener, which use the views and adapter it creates.
 */
package com.velvitix.mzkk.ui.home.verify;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.ui.home.push.LastViewModel;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.StaggeredDividerItemDecoration;

/**
 * Acts as the refresh layout's delegate for pull-down. The layout's own load-more is refused, but
 * its indicator is started by hand from the scroll listener.
 */
public class VerifyLastFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private final String TAG = getClass().getSimpleName();
    private View mBtnTop;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private VerifyLastRecyclerAdapter mRecyclerAdapter;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * The layout manager, the divider decoration and the position arrays in the scroll listener
     * all use this column count. The listener reads indexes 0 and 1 directly, so the code depends
     * on two columns.
     */
    final int spanCount = 2;
    private LastViewModel mViewModel;

    public VerifyLastFragment() {
        // The fragment is not attached when constructed, so the title comes from the application's
        // resources.
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_last));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_last;
    }


    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);
        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Without an item animator, inserts from addData appear at once instead of animating
        // between columns.
        mRecyclerView.setItemAnimator(null);
        mLayoutManager = new StaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);
        //设置setGapStrategy为GAP_HANDLING_NONE，不进行整体跨度重排列
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The decoration gets the same column count as the layout manager, so its spacing matches
        // the grid.
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(getContext(), 0, spanCount));

        mRecyclerAdapter = new VerifyLastRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // 设置下拉刷新的风格
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);

        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2.0f);
        refreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        mViewModel = new ViewModelProvider(this).get(LastViewModel.class);
        // The first page loads through the refresh callback, which needs mViewModel, so the view
        // model is created before refreshing starts.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new VerifyLastRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods) {
                // Null goods are ignored, so the detail screen only opens for a real item.
                if (goods != null)
                    ImageDetailActivity.startImageDetail(getContext(), goods);
            }
        });
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The load runs one second later on the refresh layout's queue. getView is checked because
        // the view may be destroyed by then.
        if (mRefreshLayout != null) mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                // Only the pull-down path calls refreshData before observing; the bottom path
                // calls loadData alone.
                mViewModel.refreshData();
                loadData();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false refuses the layout's built-in load-more; beginLoadingMore is called by
        // the scroll listener instead.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the same listener object added in setListener.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            // Has one slot per column. The call fills each slot with that column's first fully
            // visible position, or NO_POSITION if there is none.
            int[] first = new int[spanCount];
            layoutManager.findFirstCompletelyVisibleItemPositions(first);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //回到顶部附近时重新分配各列的item
                if (first[0] == 1 || first[1] == 1) {
                    // For example, first fully visible positions of {1, 0} trigger the
                    // reassignment, while {0, 2} do not.
                    mLayoutManager.invalidateSpanAssignments();
                }
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                if (!recyclerView.canScrollVertically(1) && mViewModel != null && mViewModel.isLoadMore()) {
                    if (mRefreshLayout != null) {
                        // The isLoadingMore check keeps repeated idle events at the bottom from
                        // queuing more loads while one is shown. endLoadingMore in loadData's
                        // observer clears it.
                        if (!mRefreshLayout.isLoadingMore()) {
                            mRefreshLayout.beginLoadingMore();//显示加载更多
                            mRefreshLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() == null) {
                                        return;
                                    }
                                    loadData();
                                }
                            }, 1000);
                        }
                    }
                }
                int[] firstVisiblePositions = new int[spanCount];//每一列第一个完全可见的item的位置
                layoutManager.findFirstCompletelyVisibleItemPositions(firstVisiblePositions);
                // Both columns must be far enough down. For example, {6, 5} shows the button, {6,
                // 3} hides it, and NO_POSITION (-1) in either column hides it.
                if (firstVisiblePositions[0] >= 5 && firstVisiblePositions[1] >= 4) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.GONE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // A drag always hides the button; the next idle state decides whether it comes
                // back.
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    private void loadData() {
        // Drops any earlier observer on this LiveData and attaches one tied to the view lifecycle,
        // so repeated calls do not stack observers.
        LiveData<GoodsInfo> goodsData = mViewModel == null ? null : mViewModel.getGoodsData();
        if (goodsData != null) goodsData.removeObservers(getViewLifecycleOwner());
        if (goodsData != null) goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
            @Override
            public void onChanged(final GoodsInfo goodsInfo) {
                // Both the refresh and the load-more indicators end for every emitted value, null
                // or empty included, so neither stays stuck after a failed load.
                if (mRefreshLayout != null) {
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                }
                if (goodsInfo != null && goodsInfo.getData() != null) {
                    //用Handler來切換UI線程即可
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerAdapter != null) {
                                // The footer type follows this flag, so it is set before the data
                                // calls below rebind the footer.
                                mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                // current_page is compared as text. "1" replaces the grid, and any
                                // other value, such as "3", appends to it.
                                if (TextUtils.equals("1", goodsInfo.getCurrent_page())) {
                                    mRecyclerAdapter.setData(goodsInfo.getData());
                                } else {
                                    mRecyclerAdapter.addData(goodsInfo.getData());
                                }
                            }
                            //清空已处理的数据
                            if (mViewModel != null) mViewModel.setGoodsDataNull();
                        }
                    });
                }
            }
        });
    }
}
