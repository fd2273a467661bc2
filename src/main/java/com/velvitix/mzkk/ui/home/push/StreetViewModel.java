/*
 * Fetches street goods pages with OkHttp, parses the JSON with Gson and publishes each page, or
 * null on any failure, through one MutableLiveData. getGoodsData requests the page after
 * currentPage and returns that same LiveData on every call. refreshData resets the counter so the
 * next request is for page 1. isLoadMore reports whether the last successful page was not the
 * final one.
 */
package com.velvitix.mzkk.ui.home.push;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsData;
import com.velvitix.mzkk.bean.GoodsInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the streets list one page at a time. currentPage holds the last page loaded, and 0
 * means none yet.
 */
public class StreetViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();

    private MutableLiveData<GoodsInfo> mGoodsData;
    private boolean isLoadMore;
    private int currentPage = 0;

    public StreetViewModel() {
        mGoodsData = new MutableLiveData<>();
    }

    public LiveData<GoodsInfo> getGoodsData() {
        // The counter advances only when the page's answer arrives, so a failed page is asked for
        // again.
        final int page = currentPage + 1;
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/streets&page=" + page;
        Log.d(TAG, "url: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .get()//默认就是GET请求，可以不写
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request off the main thread and its callbacks run on an OkHttp worker
        // thread, which is why results go out through postValue.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mGoodsData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) return;
                try {
                    String str = response.body().string();
                    Log.d(TAG, "onResponse: " + str);
                    Gson gson = new Gson();
                    GoodsData data = gson.fromJson(str, GoodsData.class);
                    // Only code "1" with a non-null list counts as success. Any other answer posts
                    // null and leaves currentPage and isLoadMore unchanged.
                    if (data != null && TextUtils.equals("1", data.getCode())) {
                        if (data.getData() != null && data.getData().getList() != null) {
                            GoodsInfo goodsInfo = data.getData().getList();
                            goodsInfo.setCurrent_page("" + page);
                            // When isPush is set and the page has at least seven items, one extra
                            // Goods built with true is appended after them.
                            if (Constant.isPush && goodsInfo.getData().size() >= 7) {
                                goodsInfo.getData().add(new Goods(true));
                            }

                            // A page number equal to last_page ends paging, e.g. last_page "3" on
                            // page 3 gives false. An empty page also ends it.
                            isLoadMore = !TextUtils.equals(goodsInfo.getLast_page(), goodsInfo.getCurrent_page());
                            if (goodsInfo.getData() != null && goodsInfo.getData().isEmpty()) {
                                isLoadMore = false;
                            }
                            currentPage = page;
                            mGoodsData.postValue(data.getData().getList());
                            return;
                        }
                    }
                    mGoodsData.postValue(null);
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    // A parse failure, or a missing data list reaching size(), lands here and
                    // posts null.
                    mGoodsData.postValue(null);
                }
            }
        });
        return mGoodsData;
    }

    public void refreshData() {
        currentPage = 0;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }
}
