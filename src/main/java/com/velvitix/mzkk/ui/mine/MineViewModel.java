/*
 * Supplies the data for MineFragment: a favourite count read from the local DBFlow table, plus the
 * remote config and the latest version fetched over HTTP with OkHttp. Each getter starts its work
 * and returns the same MutableLiveData field every time, so results arrive later through
 * postValue. postValue can be called from OkHttp's callback threads and delivers on the main
 * thread. getVersionInfo gives synchronous access to the version value last delivered.
 */
package com.velvitix.mzkk.ui.mine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.ConfigData;
import com.velvitix.mzkk.bean.ConfigInfo;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.VersionData;
import com.velvitix.mzkk.bean.VersionInfo;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MineViewModel extends ViewModel {

    private final String TAG = getClass().getSimpleName();
    /**
     * The three LiveData fields are created once and reused, so every caller of a getter observes
     * the same instance.
     */
    private MutableLiveData<Long> mGoodsCount = new MutableLiveData<>();
    private MutableLiveData<VersionInfo> mVersionInfo = new MutableLiveData<>();
    private MutableLiveData<ConfigInfo> mConfigInfo = new MutableLiveData<>();

    public MineViewModel() {
    }

    /**
     * The query runs synchronously on the caller's thread and loads all rows. Their count is
     * posted as a long, so an empty table posts 0.
     */
    public LiveData<Long> getFavorGoodsCount() {
        // 查询收藏数量
        List<FavorGoodsData> favorGoodsList = SQLite.select()
                .from(FavorGoodsData.class)
                .queryList();
        mGoodsCount.postValue((long) favorGoodsList.size());

        return mGoodsCount;
    }

    public LiveData<ConfigInfo> getConfig() {
        // 加载数据
        String url = Constant.API_BASE_URL + "/index.php?s=/api/index/config";
        Log.d(TAG, "url: " + url);
        // A new OkHttpClient is built on each call. enqueue runs the request off the main thread,
        // and the callbacks below run on OkHttp's worker thread.
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                // string() reads the whole response body, which can be consumed only once.
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                ConfigData configData = null;
                // A parse failure posts null, which MineFragment ignores. A response whose code is
                // not "1", or that lacks data values, posts nothing, so the previous value stays.
                try {
                    configData = new Gson().fromJson(result, ConfigData.class);
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mConfigInfo.postValue(null);
                }
                if (configData != null
                        && TextUtils.equals("1", configData.getCode())
                        && configData.getData() != null
                        && configData.getData().getValues() != null) {
                    mConfigInfo.postValue(configData.getData().getValues());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mConfigInfo.postValue(null);
            }
        });


        return mConfigInfo;
    }

    /**
     * The query string carries the channel id derived from the AnalyticsConfig channel, the fixed
     * current version 1.0.0 and the package name.
     */
    public LiveData<VersionInfo> getVersion(Context context) {
        // 当前渠道
        String channel = AnalyticsConfig.getChannel(context);
        // 加载数据
        String url = Constant.API_BASE_URL + "/index.php?s=/api/version/check&channel=" + Constant.getChannelId(channel) + "&version=1.0.0&package=" + context.getPackageName();
        Log.d(TAG, "url: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        final Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                VersionData versionData = null;
                try {
                    versionData = new Gson().fromJson(result, VersionData.class);
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mVersionInfo.postValue(null);
                }
                // Only the first list entry is posted. A missing or empty list, or a code other
                // than "1", posts nothing.
                if (versionData != null
                        && TextUtils.equals("1", versionData.getCode())
                        && versionData.getData() != null
                        && versionData.getData().getList() != null
                        && !versionData.getData().getList().isEmpty()) {
                    mVersionInfo.postValue(versionData.getData().getList().get(0));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mVersionInfo.postValue(null);
            }
        });


        return mVersionInfo;
    }

    /**
     * Returns null until a version has been delivered, and again after a failure posts null.
     */
    public VersionInfo getVersionInfo() {
        return mVersionInfo.getValue();
    }
}
