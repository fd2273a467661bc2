/*
 * Shows a pull-to-refresh, vertically scrolling feed of goods pages that StreetViewModel fetches
 * and StreetRecyclerAdapter draws. initData starts a refresh. The layout then calls
 * onBGARefreshLayoutBeginRefreshing, which waits one second, resets the view model's page counter
 * and calls loadData. Idling at the list bottom while more pages remain calls loadData alone after
 * the same delay. loadData asks for the next page and observes the view model's single LiveData.
 * Taps forwarded by the adapter open the image viewer, a street list, a category list or a bottom
 * dialog, and a floating button scrolls back to the top.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.adapter.BaseStreetRecyclerAdapter;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;

public class StreetFragment extends BaseFragment implements
        BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private StreetViewModel mViewModel;
    private StreetRecyclerAdapter mRecyclerAdapter;
    private View mBtnTop;

    /**
     * The title is read from the application's resources because a fragment has no context of its
     * own while it is being constructed.
     */
    public StreetFragment() {
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_street));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_street;
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);

        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        //设置代理
        mRefreshLayout.setDelegate(this);


        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new StreetRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // The pull-down header shows a still image, then plays the change-to-release and
        // refreshing animations; the two scale factors tune how the header follows the drag.
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2.f);
        refreshViewHolder.setSpringDistanceScale(2.5f);

        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        // The view model is scoped to this fragment, so the page counter and LiveData live as long
        // as the fragment rather than its view. beginRefreshing below leads, through the delegate
        // set in initView, to the first page load.
        mViewModel = new ViewModelProvider(this).get(StreetViewModel.class);
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new BaseStreetRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods, int pos, int count) {
                if (goods != null) {
                    ImageDetailActivity.startImageDetail(getContext(), goods, pos, count);
                }
            }

            @Override
            public void onItemHeadClick(Street street) {
                if (street != null) {
                    Intent intent = new Intent(getContext(), StreetsActivity.class);
                    intent.putExtra("street_id", street.getStreet_id());
                    // The title shown on the street screen is the street label, a colon, then the
                    // street name.
                    intent.putExtra("extra_title", getContext().getString(R.string.text_street) + ":" + street.getName());
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onItemHeadClick(Model model) {
                if (model != null) {
                    String title = getContext().getString(R.string.text_star);
                    // Model type "0" gets the model label; any other type, including null, keeps
                    // the star label.
                    if (TextUtils.equals("0", model.getType())) {
                        title = getContext().getString(R.string.text_model);
                    }
                    Intent intent = new Intent(getContext(), CategoryDetailActivity.class);
                    // The URL ends with an empty mote_id parameter and the id travels separately
                    // as category_tag_id; joining them is left to CategoryDetailActivity.
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", model.getMote_id());
                    intent.putExtra("extra_title", title + ":" + model.getName());
                    getContext().startActivity(intent);
                }
            }

            @Override
            public void onItemArrowClick(Goods goods) {
                if (goods != null) {
                    // A new dialog is built on every arrow tap, loaded with this goods item and
                    // its favourite status looked up by goods id.
                    BottomShootDialog dialog = new BottomShootDialog(getContext());
                    dialog.setGoods(goods);
                    dialog.setFavorStatus(goods.getGoods_id());
                    dialog.setLookShow(true);
                    dialog.show();
                }
            }
        });
        // One scroll listener handles both paging at the bottom and the visibility of the
        // back-to-top button.
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the scroll settles at the first row, the scroll listener hides the button
                // again.
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            // After the 1000 ms delay the page counter is reset before loading. Because
            // getGoodsData asks for the page after it, this load requests page 1.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can outlive the fragment's view. loadData calls
                    // getViewLifecycleOwner, which throws when there is no view, so the task stops
                    // when getView() is null.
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
        // Paging is driven by the scroll listener, so the layout's own load-more is declined by
        // returning false.
        return false;
    }

    /**
     * Kept in a field so the same instance added in setListener can be removed in onDestroy.
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                // canScrollVertically(1) is false once the list cannot move any further down, so
                // the last row is fully in view.
                if (!recyclerView.canScrollVertically(1)) {
                    if (mViewModel != null && mViewModel.isLoadMore()) {
                        // 刷新布局 到达底部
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
                }

                // The cast relies on the LinearLayoutManager installed in initView. The button is
                // hidden when the first row is visible and shown for any other position, e.g.
                // position 5 shows it.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                if (layoutManager.findFirstVisibleItemPosition() == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }
            }else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // The button is hidden while a finger drags the list and is reconsidered at the
                // next idle state.
                mBtnTop.setVisibility(View.GONE);
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Uses the RecyclerView found in initView, so initView must have run before the fragment
        // is destroyed.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    private void loadData() {
        if (mViewModel != null) {
            // Each call starts a new request for the page after the current one but returns the
            // same LiveData object. Earlier observers on the view's lifecycle are removed first so
            // only one observer handles results.
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            goodsData.removeObservers(getViewLifecycleOwner());
            goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    // Refreshing ends for every result, including the null posted after a failed
                    // request; a null result then leaves the list untouched.
                    if (mRefreshLayout != null)
                        mRefreshLayout.endRefreshing();
                    if (data != null && data.getData() != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mRecyclerAdapter != null) {
                                    // The view model updates its load-more flag before posting the
                                    // page, so the adapter gets the value that matches this
                                    // result.
                                    mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
                                    ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).
                                            setSupportsChangeAnimations(false);
                                    // The view model stamps Current_page with the requested page.
                                    // Page "1" replaces the list and any other page appends to it.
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
