/*
 * Shows search results for the text passed in the "extra_title" extra, fetched page by page
 * through SearchViewModel and shown by StreetRecyclerAdapter. Opening the screen starts a
 * pull-to-refresh, which after one second resets the view model to page 1 and loads it. Reaching
 * the bottom while idle, with more pages left, loads the next page after one second. A result
 * marked page "1" replaces the list and any other page is appended. Item clicks open the image
 * detail, street or category screens or a bottom dialog. The scroll listener also shows or hides
 * the back-to-top button.
 */
package com.velvitix.mzkk.ui.search;

import android.content.Intent;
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
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.adapter.BaseStreetRecyclerAdapter;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.home.push.StreetRecyclerAdapter;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;

public class SearchActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = this.getClass().getSimpleName();
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mBtnTop;
    private TextView mSearchNone;
    private TextView mTextTitle;
    /**
     * Search text from the intent. Newlines are stripped from it before every request.
     */
    private String mSearchValue;

    private SearchViewModel mViewModel;
    private BaseStreetRecyclerAdapter mRecyclerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initView() {
        mTextTitle = findViewById(R.id.tv_title);
        mBtnTop = findViewById(R.id.btn_top);
        mSearchNone = findViewById(R.id.search_none);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        // Routes pull-to-refresh events to onBGARefreshLayoutBeginRefreshing in this activity.
        mRefreshLayout.setDelegate(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // 通过自定义的StreetRecyclerAdapter适配器对RecyclerView进行初始化
        mRecyclerAdapter = new StreetRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(this, true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);

        // Works out to a pull distance scale of 2.0.
        refreshViewHolder.setPullDistanceScale(1.6f * 1.25f);
        refreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        mSearchValue = getIntent().getStringExtra("extra_title");
        if (mTextTitle != null) {
            mTextTitle.setText(String.format(getString(R.string.text_search_title), mSearchValue));
        }
        // The view model must exist before refreshing begins, since the refresh callback calls
        // refreshData and loadData on it.
        mViewModel = new ViewModelProvider(this).get(SearchViewModel.class);
        //开始加载数据
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new BaseStreetRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods, int position, int imageCount) {

                if (goods != null) {
                    //开启新的界面
                    ImageDetailActivity.startImageDetail(mContext, goods, position, imageCount);
                }
            }

            @Override
            public void onItemHeadClick(Street street) {
                if (street != null) {

                    final Intent intent = new Intent(mContext, StreetsActivity.class);
                    intent.putExtra("street_id", street.getStreet_id());
                    intent.putExtra("extra_title", mContext.getString(R.string.text_street) + ":" + street.getName());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onItemHeadClick(Model model) {
                if (model != null) {
                    // A model type of "0" gets the model label and any other value gets the star
                    // label, used as the title prefix.
                    final String category = TextUtils.equals("0", model.getType()) ? getContext().getString(R.string.text_model) : getContext().getString(R.string.text_star);

                    final Intent intent = new Intent(getContext(), CategoryDetailActivity.class);
                    // The url ends at "mote_id=". The id itself travels separately in
                    // "category_tag_id".
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", model.getMote_id());
                    intent.putExtra("extra_title", category + ":" + model.getName());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onItemArrowClick(Goods goods) {
                if (goods != null) {
                    //弹起pop
                    final BottomShootDialog shootDialog = new BottomShootDialog(getContext());
                    shootDialog.setGoods(goods);
                    shootDialog.setFavorStatus(goods.getGoods_id());
                    shootDialog.setLookShow(true);
                    shootDialog.show();
                }
            }
        });
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);

        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    public void onBackView(View v) {
        this.finish();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Waits one second, then resets the view model to page 1 before loading, so a refresh
        // always fetches the first page.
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

        // More pages are loaded from the scroll listener rather than through this callback.
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the scroll listener so it is not left attached after the activity is destroyed.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    private void loadData() {
        // Nothing is requested without a view model or a non-empty search text, and then the
        // refresh indicator is not ended here.
        if (mViewModel != null && !TextUtils.isEmpty(mSearchValue)) {
            //去掉输入中的换行符
            mSearchValue = mSearchValue.replaceAll("\n", "");
            // getGoodsData starts the request and returns the same LiveData every time. Removing
            // this activity's observers first keeps one observer, so each result is not handled
            // once per earlier load.
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData(mSearchValue);
            goodsData.removeObservers(this);
            goodsData.observe(this, new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    // Ends the refresh indicator on every result, including a failed load
                    // delivered as null.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                    }

                    // A null result only stops refreshing. An empty list shows the "no results"
                    // label and returns without touching the adapter, so rows from earlier pages
                    // stay.
                    if (data != null && data.getData() != null) {
                        if (data.getData() != null && data.getData().isEmpty()) {
                            if (mSearchNone != null) {
                                mSearchNone.setVisibility(View.VISIBLE);
                            }
                            return;
                        } else {
                            if (mSearchNone != null) {
                                mSearchNone.setVisibility(View.GONE);
                            }
                        }

                        //设置数据
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The adapter update is queued on the main thread's looper and runs after
                        // this callback returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerAdapter != null) {
                                    // Tells the adapter which footer to build, using the flag the
                                    // view model set from this same response.
                                    mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                    //防止notifyItemRangeChanged闪烁
                                    ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

                                    // The view model stamps current_page with the page it
                                    // requested, so "1" means a fresh search or refresh and the
                                    // list is replaced; any later page is appended.
                                    if (TextUtils.equals("1", data.getCurrent_page())) {
                                        //刷新
                                        mRecyclerAdapter.setData(data.getData());
                                    } else {
                                        //加载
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

    /**
     * 滑动监听
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        // When scrolling stops at the bottom and more pages remain, loads the next page after a
        // one-second delay. It also shows the back-to-top button whenever the first visible row is
        // not row 0, and hides that button while the user drags.
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //静止，没有滚动

                Log.d(TAG, "SCROLL_STATE_IDLE=" + (RecyclerView.SCROLL_STATE_IDLE == newState));
                // canScrollVertically(1) is false only when the list cannot scroll further down,
                // meaning the last row is in view.
                if (!recyclerView.canScrollVertically(1)) {

                    if (mViewModel != null && mViewModel.isLoadMore() && mRefreshLayout != null) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //更多加载
                                loadData();
                            }
                        }, 1000);
                    }
                }

                //显示置顶按钮
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0) {
                    //回到顶部
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    // The first visible row is not row 0, so the back-to-top button is shown;
                    // clicking it smooth-scrolls to row 0.
                    mBtnTop.setVisibility(View.VISIBLE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                //拖动
                mBtnTop.setVisibility(View.GONE);

            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                //惯性滑动，被认为是从SCROLL_STATE_DRAGGING到IDLE的中间状态
            }
        }
    };
}
