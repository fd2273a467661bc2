/*
 * Shows a vertical list of category entries, loaded page by page from the URL passed in the
 * starting intent, and opens CategoryDetailActivity for a tapped entry. initView builds the views
 * and the adapter. initData and setListener both use objects it creates, so initView has to run
 * first. A pull-to-refresh reaches onBGARefreshLayoutBeginRefreshing, which calls the view model's
 * refreshData and then loadData; reaching the bottom while idle calls loadData again when the view
 * model reports more pages. loadData's observer ends the refresh animation, then replaces or
 * extends the adapter's list depending on the page number.
 */
package com.velvitix.mzkk.ui.find.category;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.bean.CategoryInfo;
import com.velvitix.mzkk.bean.CategoryPage;
import com.velvitix.mzkk.bean.Constant;

public class CategoryActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private final String TAG = getClass().getSimpleName();

    private TextView mTextTitle;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private View mBtnTop;

    /**
     * Title from the intent. Besides the header text, it decides which query parameter and which
     * id the click handler hands to the detail screen.
     */
    private String mTitle;
    /**
     * Endpoint given unchanged to the view model on every load, for the first page and for later
     * ones.
     */
    private String mUrl;

    private CategoryRecyclerAdapter mRecyclerAdapter;
    private CategoryViewModel mViewModel;

    @Override
    public void initView() {
        mTextTitle = findViewById(R.id.tv_title);

        mBtnTop = findViewById(R.id.btn_top);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        // Makes this activity receive the pull-to-refresh and load-more callbacks defined below.
        mRefreshLayout.setDelegate(this);

        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new CategoryRecyclerAdapter(this);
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
        mTitle = getIntent().getStringExtra("extra_title");
        // findViewById returns null when the layout has no tv_title; the title is then simply not
        // shown.
        if (mTextTitle != null) {
            mTextTitle.setText(mTitle);
        }
        mUrl = getIntent().getStringExtra("extra_url");
        mViewModel = new ViewModelProvider(this).get(CategoryViewModel.class);
        // No other code here loads the first page. The list fills through the refresh callback,
        // whose delayed run calls refreshData and loadData.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new CategoryRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CategoryInfo categoryInfo) {
                Intent intent = new Intent(mContext, CategoryDetailActivity.class);
                // Branches on this screen's title. The "all categories" title sends the
                // category_tag_id query with the entry's category tag id. The "all stars" title
                // and any other title both send the mote_id query with the entry's mote id, and
                // differ only in the title prefix. The id always travels under the key
                // category_tag_id, the only id key CategoryDetailActivity reads.
                if (TextUtils.equals(mContext.getString(R.string.text_category_title_all), mTitle)) {
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&category_tag_id=");
                    intent.putExtra("category_tag_id", categoryInfo.getCategory_tag_id());
                    intent.putExtra("extra_title", mContext.getString(R.string.text_category) + ":" + categoryInfo.getName());
                } else if (TextUtils.equals(mContext.getString(R.string.text_star_title_all), mTitle)) {
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", categoryInfo.getMote_id());
                    intent.putExtra("extra_title", mContext.getString(R.string.text_star) + ":" + categoryInfo.getName());
                } else {
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", categoryInfo.getMote_id());
                    intent.putExtra("extra_title", mContext.getString(R.string.text_model) + ":" + categoryInfo.getName());
                }
                mContext.startActivity(intent);
            }
        });

        // Registered here and removed again in onDestroy.
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);

        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Reacts to two states only: dragging hides the back-to-top button, while idle decides both
     * whether to load the next page and whether to show the button again.
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                boolean scrollIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);

                Log.d(TAG, "SCROLL_STATE_IDLE=" + scrollIdle);

                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // at the last item. The next page is then requested a second later if the view
                // model still reports more.
                if (!recyclerView.canScrollVertically(1) && mViewModel != null) {
                    if (mViewModel.isLoadMore() && mRefreshLayout != null) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 1000);
                    }
                }

                // The cast holds because initView installs a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                // A first visible item of 0 means the top is showing, so the button hides; any
                // later position, such as 3, shows it.
                if (firstPosition == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the listener added in setListener, so scroll events stop reaching this
        // activity's fields.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_category;
    }

    public void onBackView(View view) {
        finish();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // After one second, refreshData runs before loadData, so the load follows whatever reset
        // refreshData performs. The observer in loadData ends the animation.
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
        // Returns false and starts nothing; paging is driven by the scroll listener instead.
        return false;
    }

    private void loadData() {
        if (mViewModel != null) {
            // The observer is bound to this activity's lifecycle, so LiveData stops delivering to
            // it once the activity is destroyed.
            mViewModel.getCategoryData(mUrl).observe(this, new Observer<CategoryPage>() {
                @Override
                public void onChanged(CategoryPage categoryPage) {
                    if (mRefreshLayout != null) {
                        // Ended before the null check, so the refresh animation stops even when a
                        // page fails or comes back empty.
                        mRefreshLayout.endRefreshing();
                    }

                    // A null page or a null data list leaves the current list untouched.
                    if (categoryPage == null || categoryPage.getData() == null) {
                        return;
                    }

                    // Posted to the main looper, so the adapter update runs after the current
                    // callback returns.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Change animations are turned off so items updated by setData or
                            // addData are not cross-faded. The cast relies on the installed
                            // animator being a SimpleItemAnimator, which the default animator is.
                            if (mRecyclerView != null) {
                                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                            }

                            if (mRecyclerAdapter != null) {
                                // The load-more flag is handed over before the data call, so the
                                // adapter already has it when that call redraws the list.
                                mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());

                                // Page "1" replaces the list, as after a refresh. Any other page
                                // number, such as "2", is appended to the entries already shown.
                                if (TextUtils.equals("1", categoryPage.getCurrent_page())) {
                                    mRecyclerAdapter.setData(categoryPage.getData());
                                } else {
                                    mRecyclerAdapter.addData(categoryPage.getData());
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
