/*
 * Shows goods in a vertical RecyclerView, three to a row, with pull-down refresh and loading of
 * further pages when scrolled to the bottom. Rows come either from goods cached on the application
 * or from the ChoiceViewModel LiveData that loadData observes. Each delivered GoodsInfo passes
 * through setGoodsData, which replaces the rows for page "1" and otherwise drops goods already
 * shown before appending the rest. A refresh calls refreshData before loadData, while reaching the
 * bottom calls loadData alone, and only when the view model's isLoadMore is true. A top button
 * appears while idle away from the first row and scrolls back to it.
 */
package com.velvitix.mzkk.ui.home.verify;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.ChoiceGoods;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.ui.home.push.ChoiceViewModel;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VerifyChoiceFragment extends BaseFragment implements
                                    BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private View mBtnTop;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private VerifyChoiceRecyclerAdapter mRecyclerAdapter;
    /**
     * Created in initData; the delayed refresh and scroll callbacks check it for null before use.
     */
    private ChoiceViewModel mViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_choice;
    }

    {
        // Runs at construction, before the fragment is attached, so the title string is read from
        // the application's resources rather than the fragment's.
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_choice));
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);

        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        // With no item animator, the notifyItemChanged calls the adapter makes when a refresh
        // overwrites rows in place redraw them without a change animation.
        mRecyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerAdapter = new VerifyChoiceRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // 设置下拉刷新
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
        mViewModel = new ViewModelProvider(this).get(ChoiceViewModel.class);
        GoodsInfo goodsData = MocoApplication.getInstance().getChoiceGoodsInfo();
        // Cached goods from the application are shown at once as page 1, and the view model takes
        // its load-more state from them. Otherwise a pull-down refresh starts, which ends up in
        // onBGARefreshLayoutBeginRefreshing.
        if (goodsData != null) {
            mViewModel.setCurrentPage(1);
            mViewModel.setLoadMore(goodsData);
            setGoodsData(goodsData);
        }
        else {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new VerifyChoiceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods) {
                // Cards are bound with a null-checked Goods, but a null one is ignored here as
                // well, so no detail screen opens for it.
                if (goods != null) {
                    ImageDetailActivity.startImageDetail(getContext(), goods);
                }
            }
        });
        // The same listener instance is removed in onDestroy, which is why it is kept in a field
        // rather than created inline.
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
        /*
         *  刷新recyclerView
         */
        if (mRefreshLayout != null) {
            // Runs one second later, so the view may be gone by then; getView() is checked because
            // loadData needs getViewLifecycleOwner, which throws when there is no view.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    // refreshData comes first so the LiveData that loadData then observes belongs
                    // to the fresh first page.
                    mViewModel.refreshData();
                    loadData();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loading more is started from mRvOnScrollListener instead of the refresh layout, so this
        // returns false.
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
            // loadData runs on every refresh and every load-more, so earlier observers are dropped
            // first; otherwise each emission would reach several observers and apply the same page
            // more than once.
            goodsData.removeObservers(getViewLifecycleOwner());
            goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    if (mRefreshLayout != null) {
                        // One observer serves both refresh and load-more, so both indicators are
                        // stopped whichever one started the load, even when the data is null.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    if (data != null && data.getData() != null) {
                        // The rows are applied in a later main-thread message, after the refresh
                        // indicators have been ended.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setGoodsData(data);
                                if (mViewModel != null) {
                                    // LiveData hands its latest value to each new observer, and
                                    // loadData registers a new one each time, so setGoodsDataNull
                                    // is called once this page has been applied.
                                    mViewModel.setGoodsDataNull();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void setGoodsData(GoodsInfo data) {
        if (data != null && data.getData() != null && mRecyclerAdapter != null) {
            if (mViewModel != null) {
                // The flag is set before rows change so that the footer bound by setData or
                // addData takes the load-more or load-all type for this page.
                mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
            }

            // The page number is compared as text: "1" replaces the rows, while any other value
            // such as "2" filters out goods already shown and appends the rest.
            if (TextUtils.equals("1", data.getCurrent_page())) {
                //首页
                mRecyclerAdapter.setData(convertToChoiceGoods(data.getData()));
            }
            else {
                //过滤重复数据
                mRecyclerAdapter.filterRepeatData(data.getData());
                // filterRepeatData shrinks data.getData() in place, so the grouping only covers
                // new goods; if every good was a repeat, the grouping is empty and addData does
                // nothing.
                mRecyclerAdapter.addData(convertToChoiceGoods(data.getData()));
            }
            // The rows were built from new lists in convertToChoiceGoods, so emptying and
            // detaching this page's list leaves them intact.
            data.getData().clear();
            data.setData(null);
        }
    }

    /**
     * Groups goods three to a row in order, with a short final row for any remainder; 7 goods give
     * rows [0,1,2], [3,4,5] and [6], and an empty list gives no rows.
     */
    private List<ChoiceGoods> convertToChoiceGoods(List<Goods> dataList) {
        List<ChoiceGoods> choiceGoodsList = new ArrayList<>();
        for (int index = 0, size = dataList.size(); index < size; index++) {
            ChoiceGoods choiceGoods = new ChoiceGoods();
            List<Goods> goodsList = new ArrayList<>();
            goodsList.add(dataList.get(index));
            // The index is advanced inside the body for the second and third slots; together with
            // the loop's own increment it moves three places per row.
            index++;
            if (index < size) {
                goodsList.add(dataList.get(index));
            }
            index++;
            if (index < size) {
                goodsList.add(dataList.get(index));
            }
            if (!goodsList.isEmpty()) {
                choiceGoods.setGoodsList(goodsList);
                choiceGoodsList.add(choiceGoods);
            }
        }

        return choiceGoodsList;
    }

    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                // canScrollVertically(1) is false once the list cannot move further down, which is
                // the trigger for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d(TAG, "SCROLL_STATE_IDLE BOTTOM");
                    // No further page is requested when isLoadMore is false, so the load-all
                    // footer then stays as the last item.
                    if (mViewModel != null && mViewModel.isLoadMore() && mRefreshLayout != null) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() == null) {
                                    return;
                                }
                                // Unlike a refresh, refreshData is not called, so the view model
                                // keeps its current paging state.
                                loadData();
                            }
                        }, 1000);
                    }
                }
                // The top button is shown only when idle with the first row scrolled off, and it
                // is hidden again as soon as dragging starts.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemPosition = manager.findFirstVisibleItemPosition();
                if (itemPosition == 0) {
                    mBtnTop.setVisibility(View.GONE);
                }
                else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }
            }
            else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };
}
