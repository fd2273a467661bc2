/*
 * Shows a vertical, ranked list of goods from HotsViewModel, with pull-to-refresh, loading of
 * further pages when the list reaches its bottom, and a back-to-top button. initView builds the
 * list, adapter and refresh header. initData and setListener then use those views, so initView
 * must run first. A pull-down resets the view model with refreshData and calls loadData one second
 * later. Reaching the bottom calls loadData alone. loadData observes the view model's goods
 * LiveData and gives page "1" to the adapter's setData and any other page to addData.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.ui.home.push.HotsViewModel;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;

/**
 * Acts as the refresh layout's delegate, so a pull-down arrives in
 * onBGARefreshLayoutBeginRefreshing. The layout's own load-more is refused, and paging comes from
 * the scroll listener instead.
 */
public class VerifyHotsFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private VerifyHotsRecyclerAdapter mRecyclerAdapter;
    private HotsViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private View mBtnTop;

    public VerifyHotsFragment() {
        // The fragment is not attached yet when it is constructed, so its title is read from the
        // application's resources rather than its own.
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_hots));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_hots;
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);
        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new VerifyHotsRecyclerAdapter(getContext());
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
        mViewModel = new ViewModelProvider(this).get(HotsViewModel.class);
        // The first page is loaded through the refresh callback, and that callback uses
        // mViewModel, so the view model is created before refreshing starts.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new VerifyHotsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods) {
                // Null goods are ignored, so the detail screen is opened only for a real item.
                if (goods != null) ImageDetailActivity.startImageDetail(getContext(), goods);
            }
        });
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the smooth scroll settles, the idle branch of the scroll listener sees row
                // 0 first and hides this button again.
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // The work is posted one second later on the refresh layout's queue. getView is checked
        // because the fragment's view may be gone by then.
        if (mRefreshLayout != null) mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                // Only a pull-down calls refreshData before observing; the bottom-of-list path in
                // the scroll listener calls loadData alone.
                mViewModel.refreshData();
                loadData();
            }
        }, 1000);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false refuses the layout's built-in load-more.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the same listener object that setListener added to this RecyclerView.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * Reacts only to scroll state changes, not to each scrolled pixel: idle checks for paging and
     * sets the button, dragging hides it.
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                // A false result from canScrollVertically(1) means the list cannot move further
                // down. A load is queued only when the view model reports more pages.
                if (!recyclerView.canScrollVertically(1) && mViewModel != null && mViewModel.isLoadMore()) {
                    if (mRefreshLayout != null) {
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
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // For example, the button is hidden when row 0 is first visible and shown when row
                // 3 is first visible; it stays hidden during a drag until the next idle.
                if (firstVisibleItemPosition == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    private void loadData() {
        // Every call replaces the observer on the same LiveData, bound to the view lifecycle, so
        // each value is handled once.
        LiveData<GoodsInfo> goodsData = mViewModel == null ? null : mViewModel.getGoodsData();
        if (goodsData != null) goodsData.removeObservers(getViewLifecycleOwner());
        if (goodsData != null) goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
            @Override
            public void onChanged(final GoodsInfo goodsInfo) {
                // The refresh header is closed for every emitted value, including null or empty
                // data, so a failed load still stops the spinner.
                if (mRefreshLayout != null) mRefreshLayout.endRefreshing();
                if (goodsInfo != null && goodsInfo.getData() != null) {
                    //用Handler來切換UI線程即可
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerAdapter != null) {
                                // The footer's type depends on this flag, so it is set before the
                                // data calls below cause the footer to be rebound.
                                mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                // current_page is compared as text. "1" replaces the whole list,
                                // while any other value, such as "2", appends to it.
                                if (TextUtils.equals("1", goodsInfo.getCurrent_page())) {
                                    mRecyclerAdapter.setData(goodsInfo.getData());
                                } else {
                                    mRecyclerAdapter.addData(goodsInfo.getData());
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
