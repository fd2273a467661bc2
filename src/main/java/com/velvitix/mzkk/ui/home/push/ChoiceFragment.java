/*
 * Shows the home recommendation feed as a vertical list with pull-to-refresh, paging when the user
 * scrolls to the bottom, and a back-to-top button. On start it either shows goods info cached on
 * the application object or starts a refresh. A refresh resets the view model's page counter, and
 * both refresh and paging end in loadData, which observes the view model's LiveData and passes
 * each non-null result to setGoodsData. The view model owns the page number and the load-more
 * flag, and setGoodsData copies that flag into the adapter so the footer row matches. Taps on rows
 * open image details, an options dialog or a model's category list.
 */
package com.velvitix.mzkk.ui.home.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;
import com.velvitix.mzkk.ui.widget.XLinearLayoutManager;

/**
 * 首页-推薦
 */
public class ChoiceFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private final String TAG = getClass().getSimpleName();
    /**
     * Assigned only in initData, which is why the scroll callback and loadData check it for null.
     */
    private ChoiceViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private ChoiceRecyclerAdapter mRecyclerAdapter;
    private View mBtnTop;
    private BGARefreshLayout mRefreshLayout;

    /**
     * No context is attached while a fragment is being constructed, so the title is read from the
     * application's resources.
     */
    public ChoiceFragment() {
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_choice));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choice;
    }

    @Override
    public void initView() {
        // Finds the views inside parentView and makes this fragment the refresh delegate, so a
        // pull-down reaches onBGARefreshLayoutBeginRefreshing.
        mBtnTop = parentView.findViewById(R.id.btn_top);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);

        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        // The scroll listener casts the layout manager back to XLinearLayoutManager, so this type
        // must stay in step with that cast.
        XLinearLayoutManager linearLayoutManager = new XLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerAdapter = new ChoiceRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // 设置顶部刷新的header
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);

        // 设置下拉刷新图片
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        // 设置松手后开始刷新图片动画的资源 id
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        // 设置正在刷新时的图片动画资源 id
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        //设置拉动时的放大系数
        meiTuanRefreshViewHolder.setPullDistanceScale(2f);
        //设置回弹时的增量高度
        meiTuanRefreshViewHolder.setSpringDistanceScale(2.5f);

        // Attaches the configured header, whose pull, release and refreshing images are shown
        // during each phase of a refresh.
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void initData() {
        // Needs initView to have run first, because the else branch uses mRefreshLayout.
        mViewModel = new ViewModelProvider(this).get(ChoiceViewModel.class);
        GoodsInfo goodsInfo = MocoApplication.getInstance().getChoiceGoodsInfo();
        // With cached data, the counter is set to 1 so the next load asks for page 2, and the
        // load-more flag comes from that data's last and current page, with no network call.
        // Without cached data, beginRefreshing starts the pull-to-refresh flow so the first page
        // comes from the network.
        if (goodsInfo != null) {
            mViewModel.setCurrentPage(1);
            mViewModel.setLoadMore(goodsInfo);
            setGoodsData(goodsInfo);
        } else {
            mRefreshLayout.beginRefreshing();
        }
    }

    @Override
    public void setListener() {
        // A row tap opens image details, the arrow opens a bottom dialog bound to this goods and
        // its favourite state, and the head opens a category list for the row's model; null goods
        // or models are ignored.
        mRecyclerAdapter.setOnItemClickListener(new ChoiceRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods goods) {
                if (goods != null) {
                    ImageDetailActivity.startImageDetail(getContext(), goods);
                }
            }

            @Override
            public void onItemArrowClick(Goods goods) {
                if (goods != null) {
                    BottomShootDialog dialog = new BottomShootDialog(getContext());
                    dialog.setGoods(goods);
                    dialog.setFavorStatus(goods.getGoods_id());
                    dialog.setLookShow(true);
                    dialog.show();
                }
            }

            @Override
            public void onItemHeadClick(Model model) {
                if (model != null) {
                    // A model type of "0" uses the model label and any other type uses the star
                    // label, so type "0" with name "A" gives a title of the model text, a colon,
                    // then "A".
                    String from = TextUtils.equals("0", model.getType()) ? getContext().getString(R.string.text_model) :
                            getContext().getString(R.string.text_star);
                    Intent intent = new Intent(getContext(), CategoryDetailActivity.class);
                    // The URL ends at mote_id= with no value; the id itself is sent separately as
                    // category_tag_id.
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", model.getMote_id());
                    intent.putExtra("extra_title", from + ":" + model.getName());
                    getContext().startActivity(intent);
                }
            }
        });

        // Registered here and removed again in onDestroy.
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);

        mBtnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls smoothly back to the first row; the button is hidden again once
                // scrolling settles at row 0.
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * Acts only when the scroll state changes, not on every pixel: on settling at the bottom with
     * more pages left it queues a load, and it sets the top button's visibility on idle and on
     * drag.
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // canScrollVertically(1) returning false on idle means no content is left below, so
            // the list has reached its footer.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //判断是RecyclerView处于什么状态，这里方便做预加载
                if (!recyclerView.canScrollVertically(1)) { // 已滑动到底部，加载更多
                    // Loads only when the view model says more pages remain, which also stops
                    // paging once the last page has been reached.
                    if (mViewModel != null && mViewModel.isLoadMore()) {
                        if (mRefreshLayout != null) {
                            // The load runs after one second; getViewLifecycleOwner inside
                            // loadData throws once the view is gone, hence the getView check.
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

                // On idle the button is hidden only when row 0 is the first visible row; idle with
                // row 3 at the top shows it.
                XLinearLayoutManager layoutManager = (XLinearLayoutManager) recyclerView.getLayoutManager();
                //第一个显示的item位置
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem == 0) {
                    mBtnTop.setVisibility(View.GONE);
                } else {
                    mBtnTop.setVisibility(View.VISIBLE);
                }

            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // Any drag hides the button until scrolling settles again.
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The page counter must be reset before loadData. getGoodsData asks for the page after it, so 0
     * becomes a request for page 1.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Uses the same one-second delay and getView check as the load-more path, and loadData
        // then asks for the page after the reset counter.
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
        // Returning false keeps the layout's own load-more from starting; paging comes only from
        // the scroll listener.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mRecyclerView is set in initView, so this assumes the view was created.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * Each call makes the view model queue one request and returns the same LiveData, so earlier
     * observers are removed first; otherwise every load would add an observer and each result
     * would be handled once per earlier load.
     */
    private void loadData() {
        if (mViewModel != null) {
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            goodsData.removeObservers(getViewLifecycleOwner());
            goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    // Both the refresh and load-more states end on every result, null included, so
                    // a failed request still stops the header animation.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    if (data != null && data.getData() != null) {
                        // setGoodsData runs in a later main-thread message, after the refresh
                        // state above has been ended.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setGoodsData(data);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The load-more flag is passed to the adapter before the data update so the footer row gets
     * the right view type. Change animations are turned off so rows updated through
     * notifyItemChanged do not flash. A current page of "1" replaces the list; any other page
     * is appended.
     */
    private void setGoodsData(GoodsInfo data) {
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Cached data from initData goes through the same check, so it replaces the list only
            // if its own current_page is "1".
            if (TextUtils.equals("1", data.getCurrent_page())) {
                mRecyclerAdapter.setData(data.getData());
            } else {
                mRecyclerAdapter.addData(data.getData());
            }
        }
    }

}
