/*
 * Shows a vertically scrolling feed of short videos, plays the page that becomes selected, and
 * shows a rewarded ad when scrolling settles on an advert item. Pull-to-refresh triggers a delayed
 * reload through the view model, whose LiveData result is observed and pushed into the adapter.
 * Page "1" replaces the list and any other page appends to it. The layout manager's page callbacks
 * store the selected page's video, cover and play views in fields, which the visibility hooks then
 * start or pause. A rewarded ad is requested during data setup and requested again after each show
 * closes, fails to show or grants a reward.
 */
package com.velvitix.mzkk.ui.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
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
import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;

import java.util.List;

public class ShortsFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView mRecyclerView;
    private View mBtnTop;
    private BGARefreshLayout mRefreshLayout;
    private ShortsVideoRecyclerAdapter mRecyclerAdapter;
    private ShortsLayoutManager shortsLayoutManager;
    private ShortsViewModel mViewModel;

    /**
     * Views of the currently selected page, set by playVideo and read by onVisible and
     * onInvisible; they stay null until the first page is selected, and those hooks return early
     * until then.
     */
    private VideoView mVideoView;
    private RewardedAd mRewardedAd;
    private ImageView mVideoCover;
    private ImageView mPlay;

    private final String TAG = getClass().getSimpleName();
    /**
     * Updated only by setUserVisibleHint while resumed and only when the hint really changes; it
     * starts false, so playVideo does not auto-start a page until a visible hint has arrived in
     * the resumed state.
     */
    private boolean isVisible = false;

    public ShortsFragment() {
        super();
        // The title is read from the application's resources because the fragment is not attached
        // to a context yet while it is being constructed.
        setTitle(MocoApplication.getInstance().getResources().getString(R.string.title_fragment_shorts));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shorts;
    }

    @Override
    public void initView() {
        mBtnTop = parentView.findViewById(R.id.btn_top);

        mRecyclerView = parentView.findViewById(R.id.recycler_view);
        shortsLayoutManager = new ShortsLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(shortsLayoutManager);
        mRecyclerAdapter = new ShortsVideoRecyclerAdapter(getContext());
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);
        BGAMeiTuanRefreshViewHolder refreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2f);
        refreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        // The view model is created before refreshing begins because the refresh callback started
        // here reads mViewModel when its delayed task runs.
        mViewModel = new ViewModelProvider(this).get(ShortsViewModel.class);
        mRefreshLayout.beginRefreshing();

        loadRewardedAd();
    }

    @Override
    public void setListener() {
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        // Releasing stops the page that leaves the screen, and selecting makes the new page the
        // one held in the video fields.
        shortsLayoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onPageRelease(View itemView) {
                releaseVideo(itemView);
            }

            @Override
            public void onPageSelected(View itemView) {
                playVideo(itemView);
            }
        });
        mRecyclerAdapter.setOnItemChildClickListener(new ShortsVideoRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(List<Goods> list, int position) {
                // The clicked list and position are forwarded together with the view model's
                // current page and load-more flag.
                ShortsActivity.startShortsVideo(getContext(), list, position, mViewModel.getCurrentPage(), mViewModel.isLoadMore());
            }

            @Override
            public void onVideoFavor(String goodsId, boolean isFavor) {
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            // The reload runs one second later; the getView() check skips it if the fragment's
            // view was destroyed meanwhile, since loadData needs getViewLifecycleOwner(), which is
            // only available while a view exists.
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
        // Returning false leaves the layout's own load-more unused; further pages are requested
        // from the scroll listener instead.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the addOnScrollListener call in setListener.
        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (null == mViewModel) {
            return;
        }
        LiveData<GoodsInfo> goodsData = mViewModel.getGoodsData();
        // Earlier observers are removed before observing again, so repeated refreshes and
        // load-mores do not stack observers that would each apply the same result.
        goodsData.removeObservers(getViewLifecycleOwner());
        goodsData.observe(getViewLifecycleOwner(), new Observer<GoodsInfo>() {
            @Override
            public void onChanged(GoodsInfo goodsInfo) {
                // Both end calls run on every emission, including a null result or one without
                // data, so the refresh indicator stops even when nothing new is shown.
                if (mRefreshLayout != null) {
                    mRefreshLayout.endRefreshing();
                    mRefreshLayout.endLoadingMore();
                }
                if (goodsInfo != null && goodsInfo.getData() != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setGoodsData(goodsInfo);
                        }
                    });
                }
            }
        });
    }

    private void setGoodsData(GoodsInfo goodsInfo) {
        if (mRecyclerAdapter == null) {
            return;
        }
        // The load-more flag is passed before the data so the adapter already holds it when the
        // new items are bound.
        mRecyclerAdapter.setLoadMore(mViewModel.isLoadMore());

        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Page "1" means a fresh list and replaces the adapter's data; any other value, including
        // null, appends. For example, current_page "3" adds its items after the existing ones.
        if (TextUtils.equals("1", goodsInfo.getCurrent_page())) {
            mRecyclerAdapter.setData(goodsInfo.getData());
        } else {
            mRecyclerAdapter.addData(goodsInfo.getData());
        }
    }

    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // A positive direction asks about scrolling down, so false means the list rests at
                // its bottom; more data is then loaded only while the view model reports there is
                // more.
                if (!recyclerView.canScrollVertically(2)) {
                    //到达底部
                    if (mViewModel != null && mViewModel.isLoadMore() && mRefreshLayout != null) {
                        //再去加载更多数据
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This is the same delayed, view-guarded load as a refresh, but
                                // without refreshData, so the view model carries on from its
                                // current page.
                                if (getView() == null) {
                                    return;
                                }
                                loadData();
                            }
                        }, 1000);
                    }
                }

                // The cast relies on the layout manager set in initView being a
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastCompletelyPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // Only the item that is fully visible at rest is checked, so the rewarded ad is
                // shown when scrolling stops with an advert item fully on screen.
                if (lastCompletelyPosition < layoutManager.getItemCount()) {
                    Goods goods = mRecyclerAdapter.getGoods(lastCompletelyPosition);
                    if (null != goods && goods.isAdvert()) {
                        showRewardedVideo();
                    }
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                //用户点击拖动时，隐藏置顶按钮
                mBtnTop.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The comparison is made before calling super, because afterwards getUserVisibleHint()
        // already returns the new value.
        boolean visibleChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes while the fragment is not resumed only update the hint; isVisible and
        // playback stay as they were.
        if (!isResumed() || !visibleChanged)
            return;
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible(false);
        } else {
            isVisible = false;
            onInvisible(false);
        }
    }

    public void onVisible(boolean backToVp) {
        if (mVideoView == null)
            return;
        // Branches on the stored flag, not on the call itself: when isVisible is false this pauses
        // and shows the play icon, just like onInvisible. With backToVp true the cover also fades,
        // out over 5000 ms when starting and back in over 200 ms when pausing.
        if (isVisible) {
            mVideoView.start();
            if (backToVp) {
                if (mVideoCover != null) {
                    mVideoCover.animate().alpha(0).setDuration(5000).start();
                }
            }
            if (mPlay != null) {
                mPlay.animate().alpha(0).setDuration(200).start();
            }
        } else {
            mVideoView.pause();
            if (backToVp) {
                if (mVideoCover != null) {
                    mVideoCover.animate().alpha(1).setDuration(200).start();
                }
            }
            if (mPlay != null) {
                mPlay.animate().alpha(1).setDuration(200).start();
            }
        }
    }

    public void onInvisible(boolean backToVp) {
        if (mVideoView == null)
            return;
        // Always pauses; the cover is restored only when backToVp is true, while the play icon
        // always fades back in.
        mVideoView.pause();
        if (backToVp) {
            if (mVideoCover != null) {
                mVideoCover.animate().alpha(1).setDuration(200).start();
            }
        }
        if (mPlay != null) {
            mPlay.animate().alpha(1).setDuration(200).start();
        }
    }

    private void releaseVideo(View itemView) {
        // Works on the released item's own views rather than the fields, so the currently selected
        // page's fields stay untouched.
        VideoView videoView = itemView.findViewById(R.id.video_view);
        ImageView imageView = itemView.findViewById(R.id.iv_cover);
        ImageView ivPlay = itemView.findViewById(R.id.iv_play);
        if (videoView == null) {
            return;
        }
        // After stopping, the cover is made opaque and the play icon hidden, which resets the page
        // for its next selection.
        videoView.stopPlayback();
        imageView.animate().alpha(1).start();
        ivPlay.animate().alpha(0).start();
    }

    private void playVideo(View itemView) {
        // The fields are overwritten on every selection, so this page becomes the one that the
        // visibility hooks and the click toggle control.
        mVideoView = itemView.findViewById(R.id.video_view);
        mVideoCover = itemView.findViewById(R.id.iv_cover);
        mPlay = itemView.findViewById(R.id.iv_play);
        if (mVideoView == null) {
            return;
        }
        // Playback starts here only while the fragment is known to be visible; otherwise it starts
        // later through onVisible.
        if (isVisible) {
            mVideoView.start();
        }

        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                //播放循环
                mediaPlayer.setLooping(true);
                // On any info event the cover fades out over one second to reveal the video;
                // returning false reports the event as not handled here.
                if (mVideoCover != null) {
                    mVideoCover.animate().alpha(0).setDuration(1000).start();
                }
                return false;
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });

        // The play icon forwards its tap to the video view, so both toggle playback through the
        // same listener.
        mPlay.setOnClickListener(new View.OnClickListener() {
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
            public void onClick(View v) {
                // Toggles on the player's actual state: pausing shows the play icon and starting
                // hides it.
                if (mVideoView.isPlaying()) {
                    mPlay.animate().alpha(1).start();
                    mVideoView.pause();
                    isPlaying = false;
                } else {
                    mPlay.animate().alpha(0).start();
                    mVideoView.start();
                    isPlaying = true;
                }
            }
        });
    }

    private void loadRewardedAd() {
        // Returns early while an ad is already loaded; otherwise a new RewardedAd replaces the
        // field and begins loading. The load callbacks are empty, so readiness is seen only
        // through isLoaded().
        if (null != mRewardedAd && mRewardedAd.isLoaded()) {
            return;
        }
        mRewardedAd = new RewardedAd(getContext(), "ca-app-pub-0000000000000000/0000000000");

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
            }
        };
        mRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    private void showRewardedVideo() {
        // Does nothing until an ad has finished loading. After the ad closes, grants a reward or
        // fails to show, loadRewardedAd is called, and it builds a new ad once the shown one no
        // longer reports itself loaded.
        if (mRewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    loadRewardedAd();
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    loadRewardedAd();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display
                    loadRewardedAd();
                }
            };
            mRewardedAd.show(getActivity(), adCallback);
        }
    }

}
