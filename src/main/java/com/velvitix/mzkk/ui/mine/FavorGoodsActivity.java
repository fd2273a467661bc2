/*
 * Lists the favourite items stored locally, with pull-to-refresh reloading them through
 * FavorGoodsViewModel. initData registers for EventBus, gets the ViewModel and starts a refresh;
 * the refresh delegate waits one second, then loadData observes the ViewModel's LiveData, ends the
 * refresh and hands the list to the adapter. A FavorEvent with isRefresh set runs the same refresh
 * path, so favourite changes made on other screens show here. Item taps open the image detail,
 * street or category screens, and the arrow opens a bottom dialog.
 */
package com.velvitix.mzkk.ui.mine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.velvitix.mzkk.bean.FavorEvent;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.adapter.BaseStreetRecyclerAdapter;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.home.push.StreetRecyclerAdapter;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FavorGoodsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private final String TAG = getClass().getSimpleName();

    private TextView mTextFavorTips;
    private RecyclerView mRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private StreetRecyclerAdapter mRecyclerAdapter;
    private FavorGoodsViewModel mViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_favor_goods;
    }

    @Override
    public void initView() {
        mTextFavorTips = findViewById(R.id.text_favor_tips);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        // Setting the delegate makes every beginRefreshing call reach
        // onBGARefreshLayoutBeginRefreshing, which is the only route to loadData.
        mRefreshLayout.setDelegate(this);
        mRecyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerAdapter = new StreetRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // 设置下拉刷新控件的属性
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
        // Registered here and unregistered in onDestroy so events stop reaching a finished
        // activity.
        EventBus.getDefault().register(this);
        mViewModel = new ViewModelProvider(this).get(FavorGoodsViewModel.class);
        // Starts the first load: this shows the refresh header and calls the delegate, which
        // schedules loadData.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {
        mRecyclerAdapter.setOnItemClickListener(new BaseStreetRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Goods data, int position, int imageCount) {
                // The adapter's position and image count go straight to ImageDetailActivity.
                ImageDetailActivity.startImageDetail(mContext, data, position, imageCount);
            }

            @Override
            public void onItemHeadClick(Street street) {
                if (street != null) {
                    Intent intent = new Intent(mContext, StreetsActivity.class);
                    intent.putExtra("street_id", street.getStreet_id());
                    intent.putExtra("extra_title", mContext.getString(R.string.text_street) + ":" + street.getName());
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onItemHeadClick(Model model) {
                if (model != null) {
                    // A model type of "0" is titled as a model; any other value, including null,
                    // is titled as a star.
                    String extraTitle = (TextUtils.equals("0", model.getType()) ? getContext().getString(R.string.text_model) : getContext().getString(R.string.text_star)) + ":" + model.getName();
                    Intent intent = new Intent(getContext(), CategoryDetailActivity.class);
                    // The URL ends with an empty mote_id parameter; the id itself travels
                    // separately in category_tag_id.
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                    intent.putExtra("category_tag_id", model.getMote_id());
                    intent.putExtra("extra_title", extraTitle);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onItemArrowClick(Goods goods) {
                if (goods != null) {
                    BottomShootDialog shareDialog = new BottomShootDialog(getContext());
                    shareDialog.setGoods(goods);
                    // The dialog is given only the goods id for its favourite state, and
                    // setLookShow(true) is applied before show.
                    shareDialog.setFavorStatus(goods.getGoods_id());
                    shareDialog.setLookShow(true);
                    shareDialog.show();
                }
            }

        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        if (mRefreshLayout != null) {
            // loadData runs on the main thread about 1000 ms later, so the refresh animation is
            // visible even when the local query is instant.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 1000);
        }

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false turns load-more off; the whole favourite list comes in one load.
        return false;
    }

    /**
     * MAIN thread mode lets beginRefreshing touch the view even when the event is posted from a
     * background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavorEvent(FavorEvent event) {
        if (event != null) {
            if(event.isRefresh()) {
                mRefreshLayout.beginRefreshing();
            }
        }
    }

    private void loadData() {
        if (mViewModel != null) {
            LiveData<List<Goods>> goodsData = mViewModel.getGoodsData();
            // Each loadData adds a new anonymous observer; removing this activity's old ones first
            // stops every refresh from stacking another observer that would run updateData again
            // per value.
            goodsData.removeObservers(this);
            goodsData.observe(this, new Observer<List<Goods>>() {
                @Override
                public void onChanged(final List<Goods> data) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                    }
                    // onChanged already runs on the main thread; posting defers updateData to a
                    // later message, after endRefreshing has been handled.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateData(data);
                        }
                    });
                }
            });
        }
    }

    private void updateData(List<Goods> data) {
        if (mRecyclerAdapter != null) {
            // The cast holds for RecyclerView's default item animator; turning off change
            // animations stops rebound items from cross-fading when the list is replaced.
            SimpleItemAnimator animator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
            animator.setSupportsChangeAnimations(false);
            mRecyclerAdapter.setFavorData(data);
        }
        if (mTextFavorTips != null) {
            // The empty-list tip shows for both a null and an empty list.
            mTextFavorTips.setVisibility((data == null || data.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    public void onBackView(View view) {
        finish();
    }

    /**
     * The table is emptied synchronously, and the adapter and tip are updated at once instead of
     * waiting for a reload.
     */
    public void onClearView(View view) {
        if (mViewModel != null) {
            mViewModel.clearTable();
        }
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.clearFavorData();
        }
        if (mTextFavorTips != null) {
            mTextFavorTips.setVisibility(View.VISIBLE);
        }
    }

}
