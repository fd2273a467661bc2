/*
 * Lists recommended apps in a pull-to-refresh RecyclerView and lets the user download them. Data
 * comes from RecommendAppViewModel through loadData, always after a one-second delay. A pull-down
 * first resets the view model with refreshData, while stopping at the bottom loads more when the
 * view model reports more pages. A page whose current_page is "1" replaces the adapter's data;
 * later pages are appended. A download tap goes through checkPermission. It starts the download at
 * once if the storage permissions are held, and otherwise asks for them, leaving the user to tap
 * again after granting.
 */
package com.velvitix.mzkk.ui.mine;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.velvitix.mzkk.bean.App;
import com.velvitix.mzkk.download.DownloadManagerUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    private static final int PERMISSIONS_REQUEST_STORAGE = 1;
    private final String TAG = getClass().getSimpleName();
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecommendAppAdapter mAppAdapter;
    private RecommendAppViewModel mViewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_app;
    }

    @Override
    public void initView() {
        // With the activity as delegate, both beginRefreshing in initData and every user pull end
        // up in onBGARefreshLayoutBeginRefreshing.
        mRefreshLayout = findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);

        // init RecyclerView
        mRecyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mAppAdapter = new RecommendAppAdapter(this);
        mRecyclerView.setAdapter(mAppAdapter);

        // 设置下拉刷新
        BGAMeiTuanRefreshViewHolder refreshViewHolder= new BGAMeiTuanRefreshViewHolder(this, true);
        refreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        refreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        refreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        refreshViewHolder.setPullDistanceScale(2F);
        refreshViewHolder.setSpringDistanceScale(2.5F);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);
    }

    @Override
    public void initData() {
        mViewModel = new ViewModelProvider(this).get(RecommendAppViewModel.class);
        // Starting a refresh programmatically triggers the first load through the delegate
        // callback, so no separate initial loadData call is needed.
        mRefreshLayout.beginRefreshing();
    }

    @Override
    public void setListener() {
        // recyclerView滚动监听
        mRecyclerView.addOnScrollListener(mRvOnScrollListener);
        // 下载点击监听
        mAppAdapter.setOnItemClickListener(new RecommendAppAdapter.OnItemClickListener() {
            @Override
            public void onItemDownload(String title, String content,String url) {
                // Each tap carries the title, description and url, and the permission check
                // decides whether the download starts now.
                checkPermission(title, content,url);
            }
        });
    }


    public void onBackView(View view) {
        finish();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            // After 1000 ms, refreshData runs before loadData, so the load reads the view model
            // after its reset.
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

        // Returning false declines the layout's own load-more; paging is driven by
        // mRvOnScrollListener instead.
        return false;
    }

    /**
     * 滚动监听
     */
    private RecyclerView.OnScrollListener mRvOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // 静止时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false when the list cannot move further down. So the
                // next page is requested only when scrolling stops at the bottom and the view
                // model reports more pages, and the load waits 1000 ms.
                Log.d(TAG, "SCROLL_STATE_IDLE=" + (newState == RecyclerView.SCROLL_STATE_IDLE));
                // reach bottom
                if (!recyclerView.canScrollVertically(1)
                        && mViewModel != null
                        && mViewModel.isLoadMore()) {
                    // 加载数据
                    if (mRefreshLayout != null) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 1000);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        mRecyclerView.removeOnScrollListener(mRvOnScrollListener);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        if (mViewModel != null) {
            LiveData<App> appData = mViewModel.getAppData();
            // Earlier observers are removed first, so repeated loads do not stack observers on
            // this LiveData. Every emission ends the refresh animation, even a null one, which
            // stops the header without touching the list.
            appData.removeObservers(this);
            appData.observe(this, new Observer<App>() {
                @Override
                public void onChanged(App app) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                    }
                    if (app == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The view model's more-pages flag is passed to setLoadMore before the
                            // page is applied, and change animations are switched off for the item
                            // updates.
                            if (mAppAdapter != null) {
                                // 是否有更多数据
                                mAppAdapter.setLoadMore(mViewModel.isLoadMore());
                                // 关闭Item刷新动画
                                ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                                // current_page is compared as a string. "1" replaces the adapter's
                                // contents, as after a pull-down, while "2" or any other value
                                // appends.
                                if (TextUtils.equals("1", app.getCurrent_page())) {
                                    mAppAdapter.setData(app.getData());
                                } else {
                                    mAppAdapter.addData(app.getData());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Scratch state: checkPermission fills it and clears it after each request.
     */
    List<String> mPermissionList = new ArrayList<>();

    private void checkPermission(String title,String content,String url) {
        //版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 nothing is added, so the list stays empty and the download starts
            // directly.
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
        }

        // With every permission held, the toast, the download and the adapter's reset for this url
        // all happen immediately.
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            showToast(getContext().getString(R.string.text_download));
            //    路径          标题          描述
            DownloadManagerUtil.getInstance(getContext()).download(url, title, title, content);
            if (mAppAdapter!=null){
                //重置下载按钮
                mAppAdapter.resetData(url);
            }
        } else {//请求权限方法
            // Only the missing permissions are requested. The tapped title, content and url are
            // not kept, so the result handler cannot start this download, and the list is cleared
            // for the next tap.
            String[] array = mPermissionList.toArray(new String[mPermissionList.size()]); //将List转为数组
            ActivityCompat.requestPermissions(getActivity(), array, PERMISSIONS_REQUEST_STORAGE);

            mPermissionList.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denied permission shows the storage tip only when a rationale should be shown. If none
        // was denied, a toast is shown instead of a download being started.
        if (requestCode == PERMISSIONS_REQUEST_STORAGE) {
            boolean hasPermissionDismiss = false;//有权限没有通过
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //如果有禁止，先看需不需要显示提示
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i])) {
                        showToast(getString(R.string.text_storage_permissions));
                    }
                    hasPermissionDismiss = true;
                }
            }
            if (!hasPermissionDismiss) {
                showToast(getString(R.string.text_download_click));
            }
        }
    }

}
