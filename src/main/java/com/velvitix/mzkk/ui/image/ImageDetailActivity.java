/*
 * Shows the images of one goods item as horizontally swiped full-screen pages, with a "current /
 * total" counter, a favourite toggle, and a high-definition switch unlocked by a rewarded video
 * ad. A caller starts it through startImageDetail, which puts the goods, its id and optionally the
 * start page and image count into the intent. initView builds the snapping pager and, when
 * Constant.isPush is set, shows and loads the banner and preloads the rewarded ad; initData must
 * run after it because it writes to the views found there. initData reads the extras, asks
 * ImageDetailDetailViewModel for the HD and favourite state of mGoodsId, and observes the image
 * list from loadImage. After a reward is earned the list is requested again in HD at
 * mLastPosition, which the scroll listener keeps current.
 */
package com.velvitix.mzkk.ui.image;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FavorEvent;
import com.velvitix.mzkk.bean.FavorOption;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.HdOption;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.statusbar.StatusBarCompat;
import com.velvitix.mzkk.ui.image.download.ImageDownLoadCallBack;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;
import com.velvitix.mzkk.util.FileUtil;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ImageDetailActivity extends BaseActivity {

    private TextView mTextCount;
    private RecyclerView mRecyclerView;
    private ImageView mBtnHd;
    private ImageView mBtnFavor;

    private ImageDetailViewModel mImageViewModel;
    private ImageDetailRecyclerAdapter mRecyclerAdapter;

    private AdView mAdView;

    /**
     * Id of the shown goods; every view model query for HD state, favourite state and the image
     * list is keyed by it.
     */
    private String mGoodsId;
    /**
     * Zero-based index of the current page; seeded from the intent, updated each time scrolling
     * settles, and reused as the target page when images are reloaded in HD after a reward.
     */
    private int mLastPosition;

    /**
     * Without a position or size extra, initData falls back to page 0 and a count of 0, so the
     * counter gets 1 and 0 until the image list arrives.
     */
    public static void startImageDetail(Context context, Goods goods) {
        if (goods != null) {
            Intent intent = new Intent(context, ImageDetailActivity.class);
            intent.putExtra("goods", goods);
            intent.putExtra("goods_id", goods.getGoods_id());
            context.startActivity(intent);
        }
    }

    /**
     * position is the zero-based page to open first; size is only used to fill the counter before
     * the real list size is known.
     */
    public static void startImageDetail(Context context, Goods goods, int position, int size) {
        if (goods != null) {
            Intent intent = new Intent(context, ImageDetailActivity.class);
            intent.putExtra("goods", goods);
            intent.putExtra("goods_id", goods.getGoods_id());
            intent.putExtra("goods_position", position);
            intent.putExtra("goods_image_size", size);
            context.startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        // The status bar is made translucent here, as a side effect of supplying the layout.
        StatusBarCompat.translucentStatusBar(this, false);
        return R.layout.activity_image_detail;
    }

    @Override
    public void initView() {
        mTextCount = findViewById(R.id.tv_count);
        mBtnHd = findViewById(R.id.btn_hd);
        mBtnFavor = findViewById(R.id.btn_favor);
        mAdView = findViewById(R.id.adView);

        // Constant.isPush gates all advertising; when it is false the banner is not loaded and
        // loadRewardedAd returns early, so tapping HD ends in the "load advert fail" toast.
        if (Constant.isPush) {
            mBtnHd.setVisibility(View.VISIBLE);
            mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper makes every fling settle on exactly one page, which is what lets the
        // scroll listener read the current page from findLastCompletelyVisibleItemPosition.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerAdapter = new ImageDetailRecyclerAdapter(this);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Preloading the rewarded ad here gives it time to be ready before the user taps HD.
        loadRewardedAd();
    }

    @Override
    public void initData() {
        mLastPosition = getIntent().getIntExtra("goods_position", 0);
        int size = getIntent().getIntExtra("goods_image_size", 0);
        // The counter is one-based: a start position of 2 with a size of 10 formats the arguments
        // 3 and 10.
        mTextCount.setText(String.format(mContext.getString(R.string.text_count), mLastPosition+1, size));

        Goods goods = getIntent().getParcelableExtra("goods");
        mGoodsId = getIntent().getStringExtra("goods_id");

        mImageViewModel = new ViewModelProvider(this).get(ImageDetailViewModel.class);
        // The selected state of the HD button doubles as the "already HD" flag that onHdAdvert
        // checks before offering an ad.
        mBtnHd.setSelected(mImageViewModel.isHD(mGoodsId));
        mBtnFavor.setImageResource(mImageViewModel.isFavor(mGoodsId) ? R.mipmap.btn_favor_pre : R.mipmap.btn_favor_nor);

        // The goods is stored in the view model so the long-press dialog can read it back later.
        mImageViewModel.setGoods(goods);
        loadImage(mLastPosition, mImageViewModel.isHD(mGoodsId));
    }

    @Override
    public void setListener() {
        mRecyclerView.addOnScrollListener(onScrollListener);

        mRecyclerAdapter.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onPause() {
        // The banner is paused before, and destroyed before, the superclass call, and resumed only
        // after it.
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }

        super.onDestroy();
    }

    public void onBackView(View view) {
        finish();
    }

    public void onHdAdvert(View view) {
        // Goods already unlocked in HD get a tip instead of another ad.
        if (mBtnHd.isSelected()) {
            showToast(getString(R.string.text_hd_tips));
            return;
        }

        showRewardedVideo();
    }

    /**
     * Each call attaches a new observer to the LiveData returned for this goods and HD flag. The
     * handler post defers the view updates to a later main-thread turn. A null list is ignored.
     * Otherwise the counter is set from the list size, the adapter list is replaced, the pager
     * jumps to position, and then setImageDataNull is called on the view model.
     */
    private void loadImage(int position, boolean isHd) {
        mImageViewModel.getImageData(mGoodsId, isHd).observe(this, new Observer<List<Image>>() {
            @Override
            public void onChanged(List<Image> data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null) {
                            if (mTextCount != null && mContext != null) {
                                // position is the value captured when loadImage was called, not
                                // mLastPosition at the time the data arrives.
                                mTextCount.setText(String.format(mContext.getString(R.string.text_count), position+1, data.size()));
                            }

                            if (mRecyclerAdapter != null) {
                                mRecyclerAdapter.setData(data);
                            }

                            if (mRecyclerView != null) {
                                mRecyclerView.scrollToPosition(position);
                            }

                            if (mImageViewModel != null) {
                                mImageViewModel.setImageDataNull();
                            }
                        }
                    }
                });
            }
        });
    }

    public void onFavorGoods(View view) {
        if (mImageViewModel != null) {
            // The branch is chosen from the view model's current state for mGoodsId, so repeated
            // taps alternate between adding and removing.
            if (mImageViewModel.isFavor(mGoodsId)) {
                favorGoodsCancel();
            } else {
                favorGoods();
            }
        }
    }

    private void favorGoodsCancel() {
        LiveData<FavorOption> favorOptionLiveData = mImageViewModel.favorGoodsCancel();
        favorOptionLiveData.observe(this, new Observer<FavorOption>() {
            @Override
            public void onChanged(FavorOption option) {
                if (option != null) {
                    // The first non-null result detaches all of this activity's observers from
                    // that LiveData, so each tap produces exactly one toast.
                    favorOptionLiveData.removeObservers(ImageDetailActivity.this);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(mContext, option.isResult() ? R.string.text_favor_cancel_success : R.string.text_favor_cancel_fail, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            // A successful cancel shows the empty icon; a failed one puts the
                            // filled icon back.
                            mBtnFavor.setImageResource(option.isResult() ? R.mipmap.btn_favor_nor : R.mipmap.btn_favor_pre);

                            // The event is posted whether or not the request succeeded.
                            EventBus.getDefault().post(new FavorEvent(true));
                        }
                    });
                }
            }
        });
    }

    private void favorGoods() {
        // Mirrors favorGoodsCancel, with the icon choices reversed: success shows the filled icon,
        // failure shows the empty one.
        final LiveData<FavorOption> favorOptionLiveData = mImageViewModel.favorGoods();
        favorOptionLiveData.observe(this, new Observer<FavorOption>() {
            @Override
            public void onChanged(FavorOption option) {
                if (option != null) {
                    favorOptionLiveData.removeObservers(ImageDetailActivity.this);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(mContext, option.isResult() ? R.string.text_favor_success : R.string.text_favor_fail, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            mBtnFavor.setImageResource(option.isResult() ? R.mipmap.btn_favor_pre : R.mipmap.btn_favor_nor);

                            EventBus.getDefault().post(new FavorEvent(true));
                        }
                    });
                }
            }
        });
    }

    /**
     * Single rewarded ad instance. It is loaded ahead of time and requested again after it closes,
     * fails to show or grants a reward, since a shown ad is not shown a second time.
     */
    private RewardedAd mRewardedAd;
    private void loadRewardedAd() {
        if (!Constant.isPush) {
            return;
        }

        // A new ad object is built only when there is none or the current one has not finished
        // loading; an ad that is already loaded is kept.
        if (mRewardedAd == null || !mRewardedAd.isLoaded()) {
            mRewardedAd = new RewardedAd(this,
                    "ca-app-pub-0000000000000000/0000000000");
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
    }

    private void showRewardedVideo() {
        // When no ad is loaded, including every case where Constant.isPush is false, the user only
        // gets a failure toast.
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {

                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    loadRewardedAd();
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // Granting the reward marks the goods as HD, reloads the pages in HD at the
                    // page the user was on, and starts loading the next ad.
                    hdGoods();
                    loadImage(mLastPosition, true);
                    loadRewardedAd();
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    loadRewardedAd();
                }
            };
            mRewardedAd.show(this, adCallback);
        } else {
            showToast(getString(R.string.text_load_advert_fail));
        }
    }

    /**
     * The button is selected at once, before the view model answers, so a second HD tap shows the
     * tip instead of another ad. The observer only detaches itself on the first non-null result;
     * the HdOption is not otherwise used.
     */
    private void hdGoods() {
        if (mBtnHd != null) {
            mBtnHd.setSelected(true);
        }

        if (mImageViewModel != null) {
            LiveData<HdOption> hdOptionLiveData = mImageViewModel.hdGoods();
            hdOptionLiveData.observe(this, new Observer<HdOption>() {
                @Override
                public void onChanged(HdOption hdOption) {
                    if (hdOption != null) {
                        hdOptionLiveData.removeObservers(ImageDetailActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Does nothing unless checkPermission returns true. Glide then fetches the URL as a Bitmap,
     * and FileUtil saves it with a success or failure toast. A null bitmap produces no toast.
     */
    private void saveImgToLocal(String url) {
        if (!checkPermission()) {
            return;
        }

        Glide.with(getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    FileUtil.saveImageToGallery(getContext(), resource, new ImageDownLoadCallBack() {
                        @Override
                        public void onDownLoadSuccess() {
                            showToast(getResources().getString(R.string.text_save_pic_success));
                        }

                        @Override
                        public void onDownLoadFailed() {
                            showToast(getResources().getString(R.string.text_save_pic_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * The long-press menu opens only once the goods has been set in the view model. Its buttons
     * route to the same handlers as the on-screen buttons, passing a null view, which those
     * handlers do not read.
     */
    private ImageDetailRecyclerAdapter.OnItemClickListener onItemClickListener = new ImageDetailRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemLongClick(final String url) {
            if (mImageViewModel.getGoods() != null) {
                BottomShootDialog bottomShootDialog = new BottomShootDialog(getContext());
                bottomShootDialog.setGoods(mImageViewModel.getGoods());
                bottomShootDialog.setFavorStatus(mGoodsId);
                bottomShootDialog.setDownloadShow(true);
                bottomShootDialog.setHDShow(true);
                bottomShootDialog.setOnDialogClickListener(new BottomShootDialog.OnDialogClickListener() {
                    @Override
                    public void onHDClick() {
                        onHdAdvert(null);
                    }

                    @Override
                    public void onFavorClick() {
                        onFavorGoods(null);
                    }

                    @Override
                    public void onDownloadClick() {
                        saveImgToLocal(url);
                    }
                });
                bottomShootDialog.show();
            }
        }
    };

    /**
     * Same permission check and Glide bitmap load as saveImgToLocal, but the result goes to
     * WallpaperManager; an IOException is only printed, so the user gets no message.
     */
    private void setWallpaper(String url) {
        if (!checkPermission()) {
            return;
        }

        Glide.with(getContext()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (resource != null) {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
                    try {
                        wallpaperManager.setBitmap(resource);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Scrolling has settled: update the "current / total" counter
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When no item is fully visible this returns RecyclerView.NO_POSITION, -1, which
                // the counter shows as 0. The snap helper normally prevents that once scrolling is
                // idle.
                mLastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // The total now comes from the adapter's loaded list rather than from the intent's
                // size extra.
                int count = layoutManager.getItemCount();
                if (mTextCount != null && mContext != null) {
                    mTextCount.setText(String.format(mContext.getString(R.string.text_count), mLastPosition + 1, count));
                }
            }
        }
    };
}
