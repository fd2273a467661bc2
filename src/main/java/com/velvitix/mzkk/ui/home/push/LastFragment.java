/*
 * Shows a two-column staggered feed of goods with pull-to-refresh, paging when the list reaches
 * its bottom, and a back-to-top button. A refresh, started once from initData, waits a second,
 * resets the view model's page to zero and calls loadData. Reaching the bottom while the view
 * model reports more pages waits a second and calls loadData without that reset, so the next page
 * is requested. loadData observes the view model's single LiveData: a page numbered "1" replaces
 * the adapter's data, any other page is appended, and the LiveData is then set back to null. The
 * scroll listener also recomputes spans near the top and shows or hides the top button.
 */
package com.velvitix.mzkk.ui.home.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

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
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.StaggeredDividerItemDecoration;

public class LastFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LastViewModel mViewModel;
    private View mBtnTop;

    private LastRecyclerAdapter mRecyclerAdapter;

    public LastFragment() {
        // The title comes from the application instance's resources because a fragment being
        // constructed is not yet attached and has no context of its own.
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_last));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_last;
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        // This fragment receives the layout's refresh callbacks, so both a pull-down and
        // beginRefreshing end in onBGARefreshLayoutBeginRefreshing, which reloads from page 1.
        mRefreshLayout.setDelegate(this);

        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // 取消item的动画
        mRecyclerView.setItemAnimator(null);

        // spanCount is 2, so the idle-scroll checks below read one first-visible position per
        // column.
        mLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        // 防止item切换
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // 设置item的间距
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(getContext(), 0, spanCount));

        mRecyclerAdapter = new LastRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        final BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2F);
        refreshViewHolder.setSpringDistanceScale(2.5F);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        // The view model is scoped to this fragment, so its page counter and LiveData outlive a
        // recreated view.
        mViewModel = new ViewModelProvider(this).get(LastViewModel.class);
        // The view model must exist before this call, because the delayed refresh task calls
        // mViewModel.refreshData() without a null check.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new LastRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods) {
                if (goods != null) {
                    ImageDetailActivity.startImageDetail(getContext(), goods);
                }
            }

            @Override
            public void onItemHeadClick(Model model) {
                if (model != null) {
                    String title;
                    // A model whose type is "0" gets the text_model label; any other type, null
                    // included, gets text_star, and the extra title becomes "<label>:<name>".
                    if (TextUtils.equals("0", model.getType())) {
                        title = getContext().getString(R.string.text_model);
                    } else {
                        title = getContext().getString(R.string.text_star);
                    }
                    Intent intent = new Intent(getContext(), CategoryDetailActivity.class);
                    // The URL ends with an empty mote_id parameter; the model's id travels
                    // separately under "category_tag_id".
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", model.getMote_id());
                    intent.putExtra("extra_title", title + ":" + model.getName());
                    getContext().startActivity(intent);
                }
            }
        });
        // 添加监听器
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 置顶
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The task runs a second later, when the view may already be gone; without
                    // this check getViewLifecycleOwner() in loadData would throw.
                    if (getView() == null) {
                        return;
                    }
                    // Resetting to page 0 makes the next request ask for page 1, which the
                    // observer treats as a full replace of the adapter's data.
                    mViewModel.refreshData();   // 重新刷新数据
                    loadData();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false leaves the layout's own load-more path unused; paging starts from the
        // scroll listener, which calls beginLoadingMore itself.
        return false;
    }

    /////////////////////////////////内部逻辑////////////////////////////////////
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Two columns; this also sizes the array that receives the first visible position of each
     * column in the scroll listener.
     */
    final int spanCount = 2;    // 列数

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除监听器
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * Each call sends a request for the next page and replaces the earlier observer of the same
     * LiveData, tied to the view lifecycle.
     */
    private void loadData() {
        // mViewModel is created in initData, so a call before that does nothing.
        if (mViewModel != null) {
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            // getGoodsData hands back the same LiveData every time, so earlier observers are
            // removed first; otherwise each call would add one more observer and a page would be
            // handled several times.
            goodsData.removeObservers(getViewLifecycleOwner());
            goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    if (mRefreshLayout != null) {
                        // Any value, including null from a failed request or from the reset below,
                        // stops both the refresh and the load-more indicators.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    if (data != null && data.getData() != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerAdapter != null) {
                                    // The flag is set before the data so that the footer bound by
                                    // setData or addData shows load-more or all-loaded to match.
                                    mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                    // The view model stamps each page with the number it
                                    // requested, so after a refresh page "1" replaces the list,
                                    // while page "2" is appended behind it.
                                    if (TextUtils.equals("1", data.getCurrent_page())) {
                                        mRecyclerAdapter.setData(data.getData());
                                    } else {
                                        mRecyclerAdapter.addData(data.getData());
                                    }
                                }
                                if (mViewModel != null) {
                                    // A new LiveData observer is handed the current value, so
                                    // resetting it to null means the observer attached by the next
                                    // loadData receives null instead of this page again.
                                    mViewModel.setGoodsDataNull(); // 重置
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
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // One entry per column: entry 0 holds the first fully visible position in the left
            // column, entry 1 the one in the right column.
            int[] firstVisiblePositions = new int[spanCount];
            mLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisiblePositions);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {   // 滚动状态为无
                // Position 1 being first fully visible in either column means the list is at or
                // near its top, where recomputing spans lets items laid out under
                // GAP_HANDLING_NONE settle back into their columns.
                if (firstVisiblePositions[0] == 1 || firstVisiblePositions[1] == 1) {
                    mLayoutManager.invalidateSpanAssignments(); // 重设GAP_HANDLING_NONE跳动
                }

                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                // canScrollVertically(1) is false once the list cannot move further down.
                if (!recyclerView.canScrollVertically(1)) {
                    // 滑动到底部，加载更多数据
                    if (mViewModel != null && mViewModel.isLoadMore() && mRefreshLayout != null && !mRefreshLayout.isLoadingMore()) {
                        mRefreshLayout.beginLoadingMore();
                        // No refreshData here, so loadData asks for the page after the last one
                        // received.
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

                // The button shows only once both columns are past their first items: for example
                // positions 5 and 4 show it, while 5 and 3 hide it.
                if (firstVisiblePositions[0] >= 5 && firstVisiblePositions[1] >= 4) {
                    mBtnTop.setVisibility(View.VISIBLE);
                } else {
                    mBtnTop.setVisibility(View.GONE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {    // 滚动状态为拖动
                // Hidden while dragging; the idle branch decides again once scrolling stops.
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };
}
