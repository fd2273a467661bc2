/*
 * Fetches one page of goods for a category over HTTP with OkHttp, parses the JSON reply with Gson,
 * and publishes the page through one LiveData that every call returns. Each call enqueues its
 * request, and the callback thread posts either the page's GoodsInfo or null when the request
 * fails, the reply is not a success, or parsing throws. The load-more flag and the page counter
 * are both updated before the page is posted. The caller reads the flag through isLoadMore().
 */
package com.velvitix.mzkk.ui.find.category;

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

public class CategoryDetailViewModel extends ViewModel {

    private final String TAG = this.getClass().getSimpleName();
    private int currentPage = 0;
    /**
     * True while the last page received is not the server's last page; it keeps its old value when
     * a request fails.
     */
    private boolean isLoadMore;
    /**
     * One LiveData shared by all calls, so an observer registered once gets every later page or
     * null.
     */
    private MutableLiveData<GoodsInfo> mCategoryData = new MutableLiveData<>();

    public LiveData<GoodsInfo> getCategoryData(String categoryUrl, String token) {
        // The page after the counter is asked for, so the first call asks for page 1. The counter
        // moves only when the page arrives, so a failed page is asked for again. refreshData sets
        // it back to 0.
        final int page = currentPage + 1;
        // The token is appended straight after categoryUrl, then the page and the type, which is 0
        // when Constant.isPush is set and 1 otherwise; page 2 without push ends in
        // "&page=2&type=1".
        String url = categoryUrl + token + "&page=" + page + "&type=" + ((Constant.isPush) ? 0 : 1);

        Log.d(TAG, "url: " + url);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // Null tells observers the load failed; the page counter stays where it was.
                mCategoryData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                try {
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: " + result);

                    Gson gson = new Gson();
                    GoodsData goodsData = gson.fromJson(result, GoodsData.class);
                    // Only code "1" with both a data object and a list counts as success; any
                    // other reply posts null.
                    if (goodsData != null && TextUtils.equals("1", goodsData.getCode()) && goodsData.getData() != null && goodsData.getData().getList() != null) {
                        GoodsInfo goodsInfo = goodsData.getData().getList();
                        // current_page is overwritten with the page this request asked for, so the
                        // isLoadMore check below compares last_page against the page that was
                        // actually requested.
                        goodsInfo.setCurrent_page(String.valueOf(page));
                        // With push on, a list of at least 7 goods gets one marker Goods appended
                        // after them, so 7 goods become 8 rows.
                        if (Constant.isPush && goodsInfo.getData().size() >= 7) {
                            goodsInfo.getData().add(new Goods(true)); //设置广告标志
                        }
                        // The strings are compared as they are: with last_page "3", page 3 gives
                        // false and page 2 gives true.
                        isLoadMore = !TextUtils.equals(goodsInfo.getLast_page(), goodsInfo.getCurrent_page());
                        currentPage = page;
                        mCategoryData.postValue(goodsInfo);
                    } else {
                        mCategoryData.postValue(null);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mCategoryData.postValue(null);
                }
            }
        });

        return mCategoryData;
    }

    /**
     * Clears the value held by the LiveData without starting a request.
     */
    public void setCategoryDataNull() {
        mCategoryData.postValue(null);
    }

    /**
     * Only the counter is reset; isLoadMore and the posted value stay until the next page arrives.
     */
    public void refreshData() {
        currentPage = 0;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }
}
