/*
 * Loads one street's goods page by page from the API over OkHttp and hands each result to the
 * activity through a single LiveData. A page counter decides which page the next request asks for.
 * It advances only when a non-empty page arrives and drops back to 0 on refreshData. Every request
 * writes to the same MutableLiveData: it posts the parsed GoodsInfo on success and null on any
 * failure.
 */
package com.velvitix.mzkk.ui.find.street;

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

public class StreetsViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();
    /**
     * Number of the last page received; 0 means none yet.
     */
    private int currentPage = 0;
    /**
     * True while the last received page is not the server's last page; it is updated only when a
     * page arrives.
     */
    private boolean isLoadMore;
    /**
     * Shared by every call to getGoodsData, so all loads are delivered through one LiveData.
     */
    private MutableLiveData<GoodsInfo> mGoodsData;

    public StreetsViewModel() {
        mGoodsData = new MutableLiveData<>();
    }

    public LiveData<GoodsInfo> getGoodsData(String streetId) {
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/lists";
        url += "&street_id=" + streetId;
        // The page after the counter: it is 0 after construction or refreshData(), so the first
        // request asks for page=1. The counter moves only when the page arrives, so a failed or
        // empty page is asked for again.
        final int page = currentPage + 1;
        url += "&page=" + page;
        Log.d(TAG, "url: " + url);
        // A new client is built for each request. The call runs asynchronously and its callbacks
        // arrive on an OkHttp worker thread, so results are sent with postValue.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mGoodsData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                try {
                    // Reads the whole body as a string, which consumes it; a null body or
                    // malformed JSON ends in the catch below and posts null.
                    String str = response.body().string();
                    Log.d(TAG, "onResponse: " + str);
                    Gson gson = new Gson();
                    GoodsData goodsData = gson.fromJson(str, GoodsData.class);
                    // Only code "1" with a non-empty data list counts as a page; anything else
                    // falls through and posts null.
                    if (goodsData != null && TextUtils.equals("1", goodsData.getCode())) {
                        if (goodsData.getData() != null && goodsData.getData().getList() != null) {
                            GoodsInfo info = goodsData.getData().getList();
                            if (info.getData() != null && !info.getData().isEmpty()) {
                                // Stamps the requested page so the activity can tell a first page
                                // from one to append.
                                info.setCurrent_page("" + page);
                                // In push mode, a page of seven or more items gets one extra
                                // Goods(true) appended, so ten items become eleven.
                                if (Constant.isPush && info.getData().size() >= 7) {
                                    info.getData().add(new Goods(true));
                                }
                                // Compares page numbers as strings: with last_page "3", page 2
                                // gives true and page 3 gives false, so last_page must use the
                                // same plain digits as "" + page.
                                isLoadMore = !TextUtils.equals(info.getLast_page(), info.getCurrent_page());
                                currentPage = page;
                                mGoodsData.postValue(goodsData.getData().getList());
                                return;
                            }
                        }
                    }
                    mGoodsData.postValue(null);
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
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
