/*
 * Shows a vertical, page-by-page feed of short videos with pull-to-refresh, scroll-triggered
 * paging and rewarded video ads. startShortsVideo packs the list, start position, page number and
 * load-more flag into an Intent, and initData unpacks them into the view model and the adapter.
 * The layout manager's page callbacks stop the video on the page being left and start the one on
 * the selected page, whose VideoView is kept so onPause and onResume can pause and restart it. New
 * pages arrive through loadData's LiveData observer, and reaching an advert item while scrolling
 * shows the rewarded ad loaded in advance.
 */
package com.velvitix.mzkk.ui.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the refresh layout's delegate: pulling down triggers refreshData and a new load, while
 * further pages are requested from the scroll listener rather than from the layout's own load-more
 * callback.
 */
public class ShortsVideoActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private View mBtnTop;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Video of the most recently selected page; it is null until the first onPageSelected, and
     * onResume and onPause act on it.
     */
    private VideoView mVideoView;
    private RecyclerView mRecyclerView;
    private ShortsVideoRecyclerAdapter mRecyclerAdapter;
    private ShortsVideoViewModel mViewModel;
    private ShortsLayoutManager shortsLayoutManager;
    /**
     * Start index read from the Intent; it is 0 when the extra is missing.
     */
    private int position = 0;

    /**
     * data must be an ArrayList of Goods, because it is cast before being put in the Intent; the
     * extra keys written here must match the ones read in initData.
     */
    public static void startShortsVideo(Context context, List<Goods> data, int position, int currentPage, boolean isLoadMore) {
        Intent intent = new Intent(context, ShortsVideoActivity.class);
        intent.putParcelableArrayListExtra("goods_data", (ArrayList<? extends Parcelable>) data);
        intent.putExtra("goods_position", position);
        intent.putExtra("goods_page", currentPage);
        intent.putExtra("goods_load_more", isLoadMore);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        // Makes the status bar translucent as a side effect of returning the layout id.
        StatusBarCompat.translucentStatusBar(this, false);
        return R.layout.activity_shorts_video;
    }

    @Override
    public void initView() {
        mBtnTop = findViewById(R.id.btn_top);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Vertical and not reversed; ShortsLayoutManager also reports page release and page
        // selection, which setListener wires up.
        shortsLayoutManager = new ShortsLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(shortsLayoutManager);
        mRecyclerAdapter = new ShortsVideoRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
        // 设置下拉刷新时的图片资源
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        meiTuanRefreshViewHolder.setPullDistanceScale(2f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void initData() {
        mViewModel = new ViewModelProvider(this).get(ShortsVideoViewModel.class);
        Intent intent = getIntent();
        // The page number and the load-more flag carry over from the screen that opened this one,
        // so further loads continue from that point.
        mViewModel.setCurrentPage(intent.getIntExtra("goods_page", 0));
        mViewModel.setLoadMore(intent.getBooleanExtra("goods_load_more", false));
        position = intent.getIntExtra("goods_position", 0);
        // The flag is set before setData so the footer gets the right view type on its first bind.
        mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
        mRecyclerAdapter.setData(intent.getParcelableArrayListExtra("goods_data"));

        // Jumps straight to the requested item; the rewarded ad is requested up front so that
        // showRewardedVideo can find it loaded later.
        mRecyclerView.scrollToPosition(position);
        loadRewardedAd();
    }

    @Override
    public void setListener() {
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        // Leaving a page stops its video and restores its cover; selecting a page starts its
        // video.
        shortsLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onPageRelease(View view) {
                releaseVideo(view);
            }

            @Override
            public void onPageSelected(View view) {
                playVideo(view);
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        if (mRefreshLayout != null) {
            // After a one-second delay, refreshData runs before loadData, so the load works from
            // whatever state refreshData leaves in the view model.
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
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning false keeps the layout out of its own loading-more state; more pages are
        // requested from the scroll listener instead.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the scroll listener so that scroll events no longer reach it after destruction.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 空闲状态
                // A positive direction asks whether the list can still move down. When it cannot,
                // the view model allows more pages and the layout exists, loadData runs one second
                // later.
                if (!recyclerView.canScrollVertically(2) && (mViewModel != null && mViewModel.isLoadMore()) && mRefreshLayout != null) {
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 1000);
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This returns -1 when no item is fully visible; -1 is still below the item count,
                // so getGoods receives -1 and returns null, and no ad is shown.
                int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                if (lastCompletelyVisibleItemPosition < layoutManager.getItemCount()) {
                    // The footer position also passes the check above, and getGoods returns null
                    // for it.
                    Goods goods = mRecyclerAdapter.getGoods(lastCompletelyVisibleItemPosition);
                    if (goods != null && goods.isAdvert()) {
                        showRewardedVideo();
                    }
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // btn_top is hidden as soon as the user starts dragging.
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    private void loadData() {
        if (mViewModel != null) {
            // Each call replaces the observer, bound to this activity's lifecycle, on the
            // LiveData returned by getGoodsData.
            LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
            goodsData.removeObservers(this);
            goodsData.observe(this, new Observer<GoodsInfo>() {
                @Override
                public void onChanged(GoodsInfo data) {
                    // Both indicators stop on every emission, so a null or empty result still ends
                    // the refresh and load-more animations.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                    }
                    if (data != null && data.getData() != null) {
                        // setGoodsData is posted to the main looper, so it runs after this
                        // callback returns rather than inside it.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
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

    private void setGoodsData(GoodsInfo data) {
        if (mRecyclerAdapter != null) {
            // Updated before the data changes so the footer type follows the view model's current
            // load-more flag.
            mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());
            ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false); // 消除RecyclerView刷新闪烁
            // Page "1" replaces the list; any other value, null included, is appended. For
            // example, current_page "1" calls setData and "3" calls addData.
            if (TextUtils.equals("1", data.getCurrent_page())) {
                mRecyclerAdapter.setData(data.getData());
            } else {
                mRecyclerAdapter.addData(data.getData());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only the video of the last selected page; other pages stay stopped.
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    private void releaseVideo(View view) {
        // Pages without a video_view return early; when the video exists, the cover and the play
        // icon are expected to exist as well.
        VideoView videoView = view.findViewById(R.id.video_view);
        ImageView imgThumb = view.findViewById(R.id.iv_cover);
        ImageView imgPlay = view.findViewById(R.id.iv_play);
        if (videoView == null) {
            return;
        }
        videoView.stopPlayback();
        imgThumb.animate().alpha(1f).start();
        imgPlay.animate().alpha(0f).start();
    }

    private void playVideo(View view) {

        // Stored in the field so that onPause and onResume act on the page now showing.
        mVideoView = view.findViewById(R.id.video_view);
        ImageView imgThumb = view.findViewById(R.id.iv_cover);
        ImageView imgPlay = view.findViewById(R.id.iv_play);
        if (mVideoView == null) {
            return;
        }
        mVideoView.start();
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                // On each info event, looping is turned on and the cover fades out over 200 ms to
                // reveal the video; returning false leaves the default info handling in place.
                mediaPlayer.setLooping(true);
                if (imgThumb != null) {
                    imgThumb.animate().alpha(0f).setDuration(200).start();
                }
                return false;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
            }
        });

        // The play icon forwards taps to the video's click handler, so both views share one
        // toggle.
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView != null) {
                    mVideoView.performClick();
                }
            }
        });

        mVideoView.setOnClickListener(new View.OnClickListener() {
            boolean isPlaying = true;

            @Override
            public void onClick(View view) {
                // Toggles on the player's actual state: a playing video pauses and shows the play
                // icon; otherwise it resumes and hides the icon.
                if (mVideoView.isPlaying()) {
                    imgPlay.animate().alpha(1f).start();
                    mVideoView.pause();
                    isPlaying = false;
                } else {
                    imgPlay.animate().alpha(0f).start();
                    mVideoView.start();
                    isPlaying = true;
                }
            }
        });
    }

    private RewardedAd mRewardedAd;

    private void loadRewardedAd() {
        // A new ad is created and loaded only when none exists or the current one is not loaded,
        // so this method does not replace a ready ad.
        if (mRewardedAd == null || !mRewardedAd.isLoaded()) {
            mRewardedAd = new RewardedAd(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardedAd.loadAd(adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                }
            });
        }
    }

    private void showRewardedVideo() {
        // Nothing is shown if the ad has not finished loading; loadRewardedAd must have run first,
        // as initData ensures.
        if (mRewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {

                }

                @Override
                public void onRewardedAdClosed() {
                    // Preload the next video ad.
                    loadRewardedAd();
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // Earning the reward also requests a new ad through loadRewardedAd, which
                    // creates one unless the current ad still reports itself loaded.
                    loadRewardedAd();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Preload the next video ad.
                    loadRewardedAd();
                }
            };
            // Shown over this activity; the callbacks above request a new ad after a close, a
            // reward or a failure to show.
            mRewardedAd.show(this, adCallback);
        }
    }
}
