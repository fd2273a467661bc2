/*
 * Shows a pull-to-refresh list of goods, backed by StreetViewModel and drawn by
 * VerifyStreetRecyclerAdapter. initView builds the views and must run before initData, which
 * creates the view model and starts a refresh. The layout then calls
 * onBGARefreshLayoutBeginRefreshing, which calls refreshData and loadData after a one-second
 * delay. loadData observes the view model's goods LiveData and hands each result to the adapter,
 * replacing the list for page 1 and appending otherwise. Further pages load when scrolling stops
 * at the bottom while the view model reports more to load, and a back-to-top button follows the
 * scroll position.
 */
package com.velvitix.mzkk.ui.home.verify;

import android.content.Intent;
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
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.adapter.BaseStreetRecyclerAdapter;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.home.push.StreetViewModel;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;

public class VerifyStreetFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private View mBtnTop;
    private VerifyStreetRecyclerAdapter mRecyclerAdapter;
    private StreetViewModel mViewModel;

    /**
     * Drives paging and the back-to-top button. When scrolling goes idle at the very bottom
     * (canScrollVertically(1) is false) and more data is available, it schedules loadData one
     * second later.
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                if (!recyclerView.canScrollVertically(1) && mViewModel != null && mViewModel.isLoadMore() && mRefreshLayout != null) {
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task can outlive the fragment's view; without a view
                            // there is no view lifecycle owner for loadData to observe with.
                            if (getView() == null) {
                                return;
                            }
                            loadData();
                        }
                    }, 1000);
                }
                // The cast holds because initView installs a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                // The button hides while the first item is in view and shows otherwise; a first
                // visible position of 4, for example, shows it.
                if (first == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);

                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Hidden while the user drags; the idle branch decides again once scrolling stops.
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_street;
    }

    /**
     * Uses the application instance's resources because a fragment has no context of its own while
     * it is being constructed.
     */
    public VerifyStreetFragment() {
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_street));
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        // This fragment receives the refresh callbacks handled below.
        mRefreshLayout.setDelegate(this);
        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(getContext());
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutmanager);

        mRecyclerAdapter = new VerifyStreetRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Sets the pull-down header's image and animations, then its pull and spring distance
        // scales.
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
        // Scoped to this fragment, so the same view model is returned across configuration
        // changes. This needs initView to have set mRefreshLayout first.
        mViewModel = new ViewModelProvider(this).get(StreetViewModel.class);
        // Starts the refresh animation, which leads to onBGARefreshLayoutBeginRefreshing and the
        // first load.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new BaseStreetRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemHeadClick(Street street) {
                if (street != null) {
                    Intent intent = new Intent(getContext(), StreetsActivity.class);
                    intent.putExtra("street_id", street.getStreet_id());
                    intent.putExtra("extra_title", getContext().getString(R.string.text_street) + ":" + street.getName());
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onItemHeadClick(Model model) {

            }

            @Override
            public void onItemArrowClick(Goods goods) {

            }

            @Override
            public void onItemClick(Goods goods, int position, int count) {
                // Passes the tapped image index and the total image count to the detail screen.
                if (goods != null) {
                    ImageDetailActivity.startImageDetail(getContext(), goods, position, count);
                }
            }
        });
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls smoothly to the first row; the scroll listener hides the button once
                // position 0 is the first one visible.
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Loads one second after the pull. The view model's refreshData runs before loadData
        // subscribes, and the view check skips both once the view is gone.
        if (mRefreshLayout != null) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    mViewModel.refreshData();
                    loadData();
                }
            }, 1000);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false keeps the layout out of its own loading-more state; paging comes from
        // the scroll listener instead.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener added in setListener.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }


    private void loadData() {
        if (mViewModel != null) {
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            // Drops earlier observers first, so repeated calls from refresh and paging leave a
            // single observer rather than handling each result several times.
            goodsData.removeObservers(getViewLifecycleOwner());
            goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    if (mRefreshLayout != null) {
                        // Ends the refresh spinner on every result, even one with no data.
                        mRefreshLayout.endRefreshing();
                    }
                    if (data != null && data.getData() != null) {

                        // Adapter updates are queued on the main looper instead of being applied
                        // inside the observer callback.
                        Handler uiHandler = new Handler(Looper.getMainLooper());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerAdapter != null) {
                                    // The footer kind is set before the data so the new rows are
                                    // laid out with it.
                                    mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
                                    // Turns off change animations, so items rebound through change
                                    // notifications update in place without a cross-fade.
                                    itemAnimator.setSupportsChangeAnimations(false);
                                    // The page number arrives as a string. Page "1" replaces the
                                    // adapter's list; any other page, including null, appends.
                                    if (TextUtils.equals("1", data.getCurrent_page())) {
                                        mRecyclerAdapter.setData(data.getData());
                                    } else {
                                        mRecyclerAdapter.addData(data.getData());
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
