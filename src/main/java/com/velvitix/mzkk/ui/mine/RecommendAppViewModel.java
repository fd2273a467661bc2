/*
 * Fetches the recommended-app list one page at a time over HTTP. It parses the JSON with Gson and
 * delivers the resulting App, or null on any failure, through one shared LiveData. Each getAppData
 * call requests the page after the last one loaded. currentPage advances only when a valid answer
 * arrives, and isLoadMore records whether that page was short of last_page. refreshData makes the
 * next call start again from page 1. Results come back on OkHttp's callback thread, hence
 * postValue rather than setValue.
 */
package com.velvitix.mzkk.ui.mine;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.App;
import com.velvitix.mzkk.bean.AppData;
import com.velvitix.mzkk.bean.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用推荐
 */
public class RecommendAppViewModel extends ViewModel {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Last page successfully loaded, where 0 means none yet, so the next request is for
     * currentPage + 1.
     */
    private int currentPage = 0;

    private MutableLiveData<App> mAppData;

    private boolean isLoadMore;

    /**
     * Returns the same LiveData on every call, and each call also starts a new request, so
     * observers of one call see the results of later ones too.
     */
    public LiveData<App> getAppData() {
        if (mAppData == null) {
            mAppData = new MutableLiveData<>();
        }

        // The page is captured here so the callback records the page it actually asked for, even
        // if currentPage changes meanwhile.
        final int page = currentPage + 1;

        String url = Constant.API_BASE_URL + "/index.php?s=/api/app/lists&page=" + page;
        Log.d(TAG, "url: " + url);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mAppData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null response returns without posting anything, so observers receive no value
                // for this request.
                if(response == null){
                    return;
                }
                try {
                    String rspData = response.body().string();
                    Log.d(TAG, "onResponse: " + rspData);
                    Gson gson = new Gson();
                    AppData data = gson.fromJson(rspData, AppData.class);
                    // Only a code of "1" with a non-null nested list counts as success; everything
                    // else falls through to posting null.
                    if (data != null && TextUtils.equals("1", data.getCode()) && data.getData() != null && data.getData().getList() != null) {
                        App app = data.getData().getList();

                        if (app != null) {
                            // The page is set from the page this call requested, so the check
                            // against last_page uses it. For example, "2" against "5" leaves more
                            // to load.
                            app.setCurrent_page("" + page);

                            if (!TextUtils.equals(app.getLast_page(),app.getCurrent_page())) {
                                isLoadMore = true;
                            } else {
                                isLoadMore = false;

                            }
                            currentPage = page;
                            mAppData.postValue(app);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: ");
                }
                // Reached on a rejected response or after any exception during reading or parsing,
                // so observers always get null rather than a stale page.
                mAppData.postValue(null);
            }
        });
        return mAppData;
    }

    public void refreshData() {
        currentPage = 0;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }
}
