/*
 * Shows a vertically scrolling list of goods for one street, taken from the intent, and pages
 * through it with StreetsViewModel. Opening the screen and pulling to refresh both reset the
 * ViewModel's page counter and reload. Reaching the bottom loads the next page, but only while the
 * ViewModel reports that more pages remain. Each load observes the ViewModel's single LiveData,
 * and the page number stamped on the result decides whether the adapter's list is replaced or
 * extended. A button that scrolls back to the top is shown only while the list rests away from its
 * first item.
 */
package com.velvitix.mzkk.ui.find.street;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.adapter.BaseStreetRecyclerAdapter;
import com.velvitix.mzkk.ui.home.push.StreetRecyclerAdapter;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;

public class StreetsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private final String TAG = getClass().getSimpleName();
    private TextView mTextTitle;
    private View mBtnTop;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private BaseStreetRecyclerAdapter mRecyclerAdapter;
    private StreetsViewModel mViewModel;
    /**
     * Read from the "street_id" extra in initData and sent with every page request; if the extra
     * is absent it stays null and the request URL carries the text "null".
     */
    private String streetId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_street;
    }

    /**
     * Must run before initData and setListener, which use the refresh layout, adapter and top
     * button found here.
     */
    @Override
    public void initView() {
        mTextTitle = findViewById(R.id.tv_title);
        mBtnTop = findViewById(R.id.btn_top);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        // Registers this activity as the delegate, so the refresh and load-more callbacks below
        // are the ones the layout calls.
        mRefreshLayout.setDelegate(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager managerLinear = new LinearLayoutManager(this);
        managerLinear.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(managerLinear);
        mRecyclerAdapter = new StreetRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        meiTuanRefreshViewHolder.setPullDistanceScale(2f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("extra_title");
        if (mTextTitle != null) {
            mTextTitle.setText(title);
        }
        streetId = getIntent().getStringExtra("street_id");
        // ViewModelProvider returns the same StreetsViewModel across configuration changes, so its
        // page counter and more-pages flag survive a rotation.
        mViewModel = new ViewModelProvider(this).get(StreetsViewModel.class);
        // Starts the first load by putting the layout into its refreshing state, which leads to
        // onBGARefreshLayoutBeginRefreshing below.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new BaseStreetRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods, int pos, int imageCount) {
                ImageDetailActivity.startImageDetail(mContext, goods, pos, imageCount);
            }

            @Override
            public void onItemArrowClick(Goods goods) {
                // Only a non-null item opens the bottom dialog, which is given both the whole
                // Goods and its id.
                if (goods != null) {
                    BottomShootDialog shootDialog = new BottomShootDialog(getContext());
                    shootDialog.setGoods(goods);
                    shootDialog.setFavorStatus(goods.getGoods_id());
                    shootDialog.setLookShow(true);
                    shootDialog.show();
                }
            }

            // Header clicks on a street or a model do nothing on this screen.
            @Override
            public void onItemHeadClick(Street street) {
            }

            @Override
            public void onItemHeadClick(Model model) {
            }
        });

        // The same listener object is removed again in onDestroy, so it must stay in a field
        // rather than be created inline.
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Closes the screen; the View argument is not used.
     */
    public void onBackView(View view) {
        finish();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reset the counter first. getGoodsData asks for the page after it, so the
                    // request after a refresh asks for page 1, and page "1" makes the observer
                    // replace the list instead of appending to it.
                    mViewModel.refreshData();
                    loadData();
                }
            }, 1000);
        }
    }

    /**
     * Returning false starts no load-more from the layout itself; further pages are requested by
     * the scroll listener instead.
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * Requests the next page and observes the result with this activity as lifecycle owner, so
     * results arrive only while the screen is started and observation stops on destroy. If
     * initData has not created the ViewModel yet, nothing is requested.
     */
    private void loadData() {
        if (mViewModel != null) {
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData(streetId);
            // drop the observer of an earlier load so each page is applied only once
            goodsData.removeObservers(this);
            goodsData.observe(this, new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo goodsInfo) {
                    // Ends the refresh header on every result, including the null posted for a
                    // failed or empty page, so a failure does not leave the header spinning.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                    }
                    // A null result leaves the list unchanged, and isLoadMore keeps its earlier
                    // value because the ViewModel changes it only on success.
                    if (goodsInfo != null && goodsInfo.getData() != null) {
                        // Posting defers the adapter update to a later pass of the main loop,
                        // after endRefreshing has already run.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerAdapter != null) {
                                    // The adapter gets the more-pages flag before its data
                                    // changes.
                                    mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                    ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                    // current_page is stamped by the ViewModel with the page
                                    // it asked for. Page "1" means a first load or a refresh, so
                                    // it replaces the list; any other page appends.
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

    /**
     * When scrolling stops and canScrollVertically(1) is false, the list has reached its end; if
     * the ViewModel still reports more pages, the next one is loaded one second later.
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                if (!recyclerView.canScrollVertically(1)) {
                    if (mViewModel != null && mViewModel.isLoadMore() && mRefreshLayout != null) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 1000);
                    }
                }
                // The cast relies on the LinearLayoutManager set in initView. The top button
                // follows the first visible position: 0 hides it, and any other value, such as 12,
                // shows it. Starting a drag always hides it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int pos = layoutManager.findFirstVisibleItemPosition();
                if (pos == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };
}
