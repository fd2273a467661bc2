/*
 * Shows a ranked, paged list of hot goods in a pull-to-refresh RecyclerView. A pull-down, or the
 * automatic one started by initData, waits one second, resets the view model's page counter and
 * calls loadData. When scrolling stops at the bottom and the view model reports more pages, the
 * fragment waits one second and calls loadData without the reset. loadData makes HotsViewModel
 * send a request and observes its single LiveData, then passes each page to HotsRecyclerAdapter,
 * which replaces or extends its list. The back-to-top button is hidden while dragging and, once
 * scrolling stops, is shown unless the first row is visible.
 */
package com.velvitix.mzkk.ui.home.push;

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
import com.velvitix.mzkk.ui.image.ImageDetailActivity;

public class HotsFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private HotsViewModel mViewModel;
    private HotsRecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private View mBtnTop;

    /**
     * The title is read from the application's resources because the fragment has no context of
     * its own until it is attached.
     */
    public HotsFragment() {
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_hots));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hots;
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        // The delegate is set here, before initData calls beginRefreshing, so that the refresh
        // callback reaches this fragment.
        mRefreshLayout.setDelegate(this);

        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new HotsRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
        // 设置下拉刷新图片
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        // 设置松开刷新动画图片
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        // 设置正在刷新时动画图片
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        // 设置下拉刷新的上下拉幅度，即变换动作的阀值
        refreshViewHolder.setPullDistanceScale(2.0f);
        // 设置松开刷新阀值，即到达刷新的阀值
        refreshViewHolder.setSpringDistanceScale(2.5f);
        // 为BGARefreshLayout设置刷新器
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

    }

    @Override
    public void initData() {
        // The view model is scoped to this fragment. It must be assigned before beginRefreshing,
        // because the delayed refresh runnable uses it without a null check.
        mViewModel = new ViewModelProvider(this).get(HotsViewModel.class);
        // beginRefreshing shows the spinner and calls onBGARefreshLayoutBeginRefreshing, so the
        // first page loads through the same path as a manual pull. It relies on initView having
        // set mRefreshLayout.
        mRefreshLayout.beginRefreshing();

    }

    @Override
    public void setListener() {

        mRecyclerAdapter.setOnItemClickListener(new HotsRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods) {
                // Clicks on rows without goods are ignored.
                if (goods != null)
                    ImageDetailActivity.startImageDetail(getContext(), goods);
            }
        });

        mRecyclerView.addOnScrollListener(mRvOnScrollListener);

        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After this scroll settles at row 0, the idle branch of mRvOnScrollListener hides
                // the button again.
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            // The request starts one second after the pull.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view can be destroyed during the delay. loadData needs
                    // getViewLifecycleOwner, which throws when there is no view, so the runnable
                    // stops here.
                    if (getView() == null) {
                        return;
                    }
                    // This must run before loadData, because getGoodsData asks for the page after
                    // the counter (0 becomes page 1).
                    mViewModel.refreshData();
                    loadData();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Always returns false. Pages after the first are requested by mRvOnScrollListener, not by
        // the refresh layout's load-more callback.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    private void loadData() {
        if (mViewModel != null) {
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            // Every loadData call gets back the same LiveData. Removing earlier observers first
            // keeps repeated calls from stacking observers that would each apply the same page
            // again.
            goodsData.removeObservers(getViewLifecycleOwner());
            goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    // This runs for every value, including the null posted on failure, so the
                    // spinner always stops. On null the current list stays as it is.
                    if (mRefreshLayout != null)
                        mRefreshLayout.endRefreshing();
                    if (data != null && data.getData() != null) {
                        // Posting moves the adapter update to a later main-thread message.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerAdapter != null) {
                                    // The flag must be set before setData or addData, because
                                    // those calls redraw the footer row that reads it.
                                    mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                    ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                    // The view model sets current_page to the page it asked for.
                                    // Page "1" replaces the list and later pages are appended.
                                    if (TextUtils.equals("1", data.getCurrent_page())) {
                                        mRecyclerAdapter.setData(data.getData());
                                    } else
                                        mRecyclerAdapter.addData(data.getData());
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));

                // canScrollVertically(1) is false once the list cannot move further down. For
                // example, after page 2 of 5, isLoadMore is true, so stopping at the bottom asks
                // for page 3 a second later. After the last page nothing is requested.
                if (!recyclerView.canScrollVertically(1) && mViewModel != null && mViewModel.isLoadMore()) {
                    if (mRefreshLayout != null)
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

                // The cast depends on the LinearLayoutManager set in initView.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // The button stays hidden for the whole drag and only reappears when the scroll
                // goes idle.
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

}
