/*
 * Drives the screen laid out by fragment_mine. On every resume it asks MineViewModel for the
 * favourite count, the remote config and the latest version, and observes the returned LiveData
 * with the view lifecycle owner. It also recomputes the cache size directly. Clicks on the rows go
 * through one shared listener, which opens other activities, clears the cache or checks for an
 * update. An update needs storage permissions, so its download dialog opens either straight from
 * checkPermission or later from onRequestPermissionsResult after the system prompt. A FavorEvent
 * on the EventBus re-reads the favourite count.
 */
package com.velvitix.mzkk.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.velvitix.mzkk.MainActivity;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.ConfigInfo;
import com.velvitix.mzkk.bean.FavorEvent;
import com.velvitix.mzkk.bean.VersionInfo;
import com.velvitix.mzkk.download.DownloadManagerUtil;
import com.velvitix.mzkk.ui.search.SearchActivity;
import com.velvitix.mzkk.ui.widget.CommonDialog;
import com.velvitix.mzkk.util.DataCleanManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment {

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; only results
     * carrying this code can lead to versionUpdate.
     */
    private static final int PERMISSIONS_REQUEST_STORAGE = 1;
    private EditText mEditText;
    private View btnRecommend;
    private TextView mTextFavor;
    private TextView mTextUpdate;
    private TextView mTextCache;
    private MineViewModel mViewModel;

    /**
     * Forwards each touch event that MainActivity dispatches to this fragment's own
     * dispatchTouchEvent; it is registered in setListener and unregistered in onDestroy.
     */
    private MainActivity.MyTouchListener myTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            MineFragment.this.dispatchTouchEvent(ev);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        mEditText = parentView.findViewById(R.id.edit_search);
        btnRecommend = parentView.findViewById(R.id.btn_recommend);
        mTextFavor = parentView.findViewById(R.id.text_favor);
        mTextUpdate = parentView.findViewById(R.id.text_version);
        mTextCache = parentView.findViewById(R.id.text_cache);
    }

    /**
     * This registration is matched by the unregister in onDestroy; without it onFavorEvent would
     * receive nothing.
     */
    @Override
    public void initData() {
        // 注册事件总线
        EventBus.getDefault().register(this);

        // The ViewModel is scoped to this fragment; the helper methods below return early while it
        // is still null.
        mViewModel = new ViewModelProvider(this).get(MineViewModel.class);

        // Shows a count of 0 until the LiveData observed in getFavorGoods delivers the real count.
        mTextFavor.setText(String.format(getString(R.string.text_favor_desc), 0) );
        // Same literal that the version checks compare against; it stays until getVersion's result
        // replaces it with "V" plus the server version code.
        mTextUpdate.setText("1.0.0");
    }

    @Override
    public void onResume() {
        // All four refreshes run on every resume, so values that changed while another activity
        // was on top are read again when this screen returns.
        super.onResume();

        // 获取收藏列表
        getFavorGoods();
        // 获取配置
        getConfig();
        // 获取版本
        getVersion();
        // 更新缓存大小
        updateCache();
    }

    /**
     * The cast assumes the host is MainActivity. Every clickable row shares mOnClickListener,
     * which dispatches on the view id.
     */
    @Override
    public void setListener() {
        ((MainActivity)getActivity()).registerMyTouchListener(myTouchListener);

        parentView.findViewById(R.id.btn_favor).setOnClickListener(mOnClickListener);
        parentView.findViewById(R.id.btn_recommend).setOnClickListener(mOnClickListener);
        parentView.findViewById(R.id.btn_update).setOnClickListener(mOnClickListener);
        parentView.findViewById(R.id.btn_cache).setOnClickListener(mOnClickListener);
        parentView.findViewById(R.id.btn_about).setOnClickListener(mOnClickListener);

        mEditText.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations, the EventBus one from initData and the touch listener from
        // setListener.
        super.onDestroy();
        // 注销事件总线
        EventBus.getDefault().unregister(this);
        ((MainActivity)getActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    /**
     * 清除输入框焦点
     */
    @Override
    protected void clearFocus() {
        if (mEditText != null) {
            mEditText.clearFocus();
        }
    }

    /**
     * Delivered on the main thread. A null event, or one whose isRefresh() is false, is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavorEvent(FavorEvent event) {
        if (event != null && event.isRefresh()) {
            // 更新收藏列表
            getFavorGoods();
        }
    }

    /**
     * 获取收藏的商品
     */
    private void getFavorGoods() {
        // Earlier observers are removed before a new one is added, so repeated calls from onResume
        // and onFavorEvent do not pile observers onto the same LiveData. The count is posted by
        // the view model, so onChanged arrives asynchronously.
        if (mViewModel != null) {
            LiveData<Long> goodsCount = mViewModel.getFavorGoodsCount();
            goodsCount.removeObservers(getViewLifecycleOwner());
            goodsCount.observe(getViewLifecycleOwner(), new Observer<Long>() {
                @Override
                public void onChanged(Long count) {
                    // The text update is posted as a later main-thread message rather than applied
                    // inline; the count is formatted into text_favor_desc.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mTextFavor != null) {
                                mTextFavor.setText( String.format(getString(R.string.text_favor_desc), count) );
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取配置
     */
    private void getConfig() {
        // is_app equal to "1" shows the recommend button, and any other value, including null,
        // hides it. A null ConfigInfo, which the view model posts on failure, leaves the button as
        // it is.
        if (mViewModel != null) {
            mViewModel.getConfig().observe(getViewLifecycleOwner(), new Observer<ConfigInfo>() {
                @Override
                public void onChanged(ConfigInfo configInfo) {
                    if (configInfo != null && btnRecommend != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                boolean isApp = TextUtils.equals("1", configInfo.getIs_app());

                                if (isApp) {
                                    btnRecommend.setVisibility(View.VISIBLE);
                                } else {
                                    btnRecommend.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 获取版本号
     */
    private void getVersion() {
        // When the result arrives, the label shows "V" plus the server code. It is pink at 16sp if
        // the server version is newer than 1.0.0, and grey at 12sp otherwise.
        if (mViewModel != null) {
            mViewModel.getVersion(getContext()).observe(getViewLifecycleOwner(), new Observer<VersionInfo>() {
                @Override
                public void onChanged(VersionInfo versionInfo) {
                    if (versionInfo != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The versions are compared as strings, character by character.
                                // For example, "1.0.0".compareTo("1.2.0") is '0' minus '2' at
                                // index 2, which is negative, so 1.2.0 counts as newer. An equal
                                // code gives 0 and takes the else branch.
                                if ("1.0.0".compareTo(versionInfo.getVersion_code()) < 0) {
                                    // 有新版本
                                    if (mTextUpdate != null) {
                                        mTextUpdate.setText("V" + versionInfo.getVersion_code());
                                        mTextUpdate.setTextColor(getResources().getColor(R.color.pink));
                                        mTextUpdate.setTextSize(16);
                                    }
                                } else {
                                    // 无新版本
                                    if (mTextUpdate != null) {
                                        mTextUpdate.setText("V" + versionInfo.getVersion_code());
                                        mTextUpdate.setTextColor(getResources().getColor(R.color.font_dim_gray));
                                        mTextUpdate.setTextSize(12);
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
     * 更新缓存大小
     */
    private void updateCache() {
        // The size is computed synchronously on the calling thread. Any exception is printed, and
        // the label keeps its previous text.
        try {
            String cacheSize = DataCleanManager.getTotalCacheSize(getContext());
            mTextCache.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回车搜索监听
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        // Only IME_ACTION_SEARCH triggers onSearch. Returning false leaves the event unconsumed,
        // so the default editor action still runs.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearch();
            }
            return false;
        }
    };

    /**
     * 按钮点击事件监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views whose ids are not listed here are ignored.
            int id = v.getId();
            if (id == R.id.btn_favor) {
                onFavorClick();
            } else if (id == R.id.btn_recommend) {
                onRecommendClick();
            } else if (id == R.id.btn_update) {
                onCheckUpdateClick();
            } else if (id == R.id.btn_cache) {
                onCacheClick();
            } else if (id == R.id.btn_about) {
                onAboutClick();
            }
        }
    };

    /**
     * 点击进入收藏商品Activity
     */
    private void onFavorClick(){
        getContext().startActivity(new Intent(getContext(), FavorGoodsActivity.class));
    }

    /**
     * 点击推荐页
     */
    private void onRecommendClick(){
        getContext().startActivity(new Intent(getContext(), RecommendAppActivity.class));
    }

    /**
     * 点击检查更新
     */
    private void onCheckUpdateClick(){
        // The same tip is shown in three cases: there is no view model, no version has arrived
        // yet, or the server version is not newer.
        if (mViewModel == null) {
            showToast(getString(R.string.text_version_tips));
            return;

        }
        // Reads the last value posted by getVersion. It stays null until that request succeeds, so
        // a tap right after resume may only show the tip.
        VersionInfo versionInfo = mViewModel.getVersionInfo();
        if (versionInfo == null) {
            showToast(getString(R.string.text_version_tips));
            return;
        }

        // When the permissions are already held, the dialog opens at once. Otherwise
        // checkPermission starts a system request, and onRequestPermissionsResult opens the dialog
        // later.
        if ("1.0.0".compareTo(versionInfo.getVersion_code()) < 0) {
            // 有新版本 检查权限
            if (checkPermission()) {
                versionUpdate();
            }
        } else {
            // 无新版本
            showToast(getString(R.string.text_version_tips));
        }
    }

    /**
     * 点击缓存
     */
    private void onCacheClick(){
        CommonDialog dialog = new CommonDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.text_cache_tips))
                .setMessage(getContext().getString(R.string.text_cache_tips_desc))
                .setTextNo(getContext().getString(R.string.text_cache_del_no))
                .setTextYes(getContext().getString(R.string.text_cache_del_yes))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onYesClick() {
                        // The cache is cleared only on Yes, and updateCache then recomputes the
                        // label so it shows the new size.
                        dialog.dismiss();
                        DataCleanManager.clearAllCache(getContext());
                        updateCache();
                    }

                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * 点击关于
     */
    private void onAboutClick() {
        getContext().startActivity(new Intent(getContext(), AboutActivity.class));
    }

    /**
     * 搜索
     */
    private void onSearch() {
        if (mEditText == null) {
            return;
        }
        // A keyword that is empty or exactly one newline is ignored; anything else, including only
        // spaces, is sent on.
        String keyword = mEditText.getText().toString();
        if (!TextUtils.isEmpty(keyword) && !TextUtils.equals("\n", keyword)) {
            // The field is cleared before launching, so the old keyword is gone when the user
            // returns. SearchActivity receives the keyword under extra_title.
            mEditText.getText().clear();

            Intent intent = new Intent(getContext(), SearchActivity.class);
            intent.putExtra("extra_title", keyword);
            getContext().startActivity(intent);
        }
    }

    /**
     * Reached only after a newer version was seen and the storage permissions were granted. A
     * missing file entry returns silently. Otherwise Yes passes the file path, the update title
     * twice and the formatted content to DownloadManagerUtil.
     */
    private void versionUpdate() {
        VersionInfo versionInfo = mViewModel.getVersionInfo();
        if (versionInfo.getFile() == null) {
            return;
        }
        String apkUrl = versionInfo.getFile().getFile_path();
        String updateTitle = getString(R.string.text_version_update);
        String updateContent = String.format(getString(R.string.text_version_update_content), versionInfo.getVersion_code(), versionInfo.getInfo());

        CommonDialog dialog = new CommonDialog(getContext());
        dialog.setTitle(updateTitle)
                .setMessage(updateContent)
                .setTextNo(getContext().getString(R.string.text_version_no))
                .setTextYes(getContext().getString(R.string.text_version_yes))
                .setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onYesClick() {
                        dialog.dismiss();
                        DownloadManagerUtil.getInstance(getContext()).download(apkUrl, updateTitle, updateTitle, updateContent);
                    }

                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Storage permissions that must be held before the update download is offered.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Scratch list of the permissions still missing; it is filled and emptied within one
     * checkPermission call.
     */
    List<String> mPermissionList = new ArrayList<>();
    /**
     * 检查权限
     * @return 是否已授予全部权限
     */
    private boolean checkPermission() {
        //版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions exist from API 23 (M) on. Below that the method returns true at
            // once.
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(getContext(), permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }

            if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                return true;
            } else {//请求权限方法
                // Only the missing permissions are requested. Clearing the list afterwards keeps
                // stale entries out of the next call.
                String[] array = mPermissionList.toArray(new String[mPermissionList.size()]); //将List转为数组
                ActivityCompat.requestPermissions(getActivity(), array, PERMISSIONS_REQUEST_STORAGE);

                mPermissionList.clear();
                return false;
            }
        }
        return true;
    }

    /**
     * 权限请求结果，全部授予后开始更新
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied permission blocks the update. The storage tip appears only when
        // shouldShowRequestPermissionRationale is true, which is no longer the case once the user
        // has chosen not to be asked again. An empty grantResults array leaves the flag false, and
        // the update dialog opens.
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
                versionUpdate();
            }
        }
    }
}
