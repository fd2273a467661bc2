/*
 * Fetches pages of goods videos from the goods/video API and posts each page, or null when
 * anything fails, to one LiveData that the screen observes. getGoodsData requests the page after
 * currentPage on an OkHttp worker thread. It joins each item to its model through resetMotes, then
 * updates currentPage and isLoadMore before posting the list. refreshData, setCurrentPage and
 * getCurrentPage let the caller reset, restore or read the paging position between calls.
 */
package com.velvitix.mzkk.ui.video;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FavorVideoOption;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsData;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShortsViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();
    /**
     * Last page accepted from the server; 0 before any load.
     */
    private int currentPage = 0;
    private MutableLiveData<GoodsInfo> mGoodsData = new MutableLiveData<>();
    private MutableLiveData<FavorVideoOption> favorVideoResult = new MutableLiveData<>();
    private boolean isLoadMore;

    /**
     * Each call starts a new request and hands back the same LiveData at once; the page arrives
     * later through an observer.
     */
    public LiveData<GoodsInfo> getGoodsData() {
        // The page after the last loaded one is asked for; currentPage advances to it only when its
        // answer arrives. type is 0 with Constant.isPush, otherwise 1.
        final int page = currentPage + 1;
        StringBuilder urlFormat = new StringBuilder(Constant.API_BASE_URL)
                .append("/index.php?s=/api/goods/video")
                .append("&page=")
                .append(page)
                .append("&listRows=12")
                .append("&type=")
                .append(Constant.isPush ? "0" : "1");
        String url = urlFormat.toString();
        Log.d(TAG, "url: " + url);
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue delivers on a background thread, so results are posted instead of set directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // Callers cannot tell a network failure from a server or parse failure, because
                // all three post null.
                mGoodsData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                try {
                    String json = response.body().string();
                    Log.d(TAG, "onResponse: "+json);
                    Gson gson = new Gson();
                    GoodsData data = gson.fromJson(json, GoodsData.class);
                    // Success requires a code of exactly "1".
                    if (data != null && TextUtils.equals("1", data.getCode())) {
                        if (data.getData() != null && data.getData().getList() != null) {
                            resetMotes(data);
                            GoodsInfo list = data.getData().getList();
                            // Overwrites the server's current_page with the requested number as
                            // text, for example "2", so the last_page check below compares like
                            // with like.
                            list.setCurrent_page(page+"");
                            // In push mode, a page holding more than 10 items gets one extra
                            // Goods(true) entry at its end.
                            if (Constant.isPush && list.getData() != null && list.getData().size() > 10) {
                                list.getData().add(new Goods(true));
                            }
                            // More pages remain while current_page differs from last_page; on page
                            // 5 of 5 this becomes false.
                            isLoadMore = !TextUtils.equals(list.getLast_page(), list.getCurrent_page());
                            // An empty list ends paging whatever last_page says.
                            if (list.getData() != null && list.getData().isEmpty()) {
                                isLoadMore = false;
                            }
                            // Set only after a successful parse, so a failed page number is tried
                            // again next time.
                            currentPage = page;
                            mGoodsData.postValue(list);
                        } else {
                            mGoodsData.postValue(null);
                        }
                    } else {
                        mGoodsData.postValue(null);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e="+e.toString());
                    mGoodsData.postValue(null);
                }
            }
        });

        return mGoodsData;
    }

    /**
     * Makes the next load start from page 1.
     */
    public void refreshData() {
        currentPage = 0;
    }

    /**
     * Returns the last loaded page, which is advanced when a page's answer arrives rather than when
     * it is requested.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Lets the caller restore a saved position; the next load asks for currentPage + 1.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * Recomputes the flag from a page the caller already holds; data must not be null.
     */
    public void setLoadMore(GoodsInfo data) {
        isLoadMore = !TextUtils.equals(data.getLast_page(), data.getCurrent_page());
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    /**
     * Posts null, which observers receive just as they would a failure.
     */
    public void setGoodsDataNull() {
        mGoodsData.postValue(null);
    }

    /**
     * Links every item to the first model with an equal mote_id and leaves unmatched items
     * untouched. Null ids on both sides match.
     */
    private void resetMotes(GoodsData data) {
        GoodsInfo list = data.getData().getList();
        if (list.getData() != null && data.getData().getMotes() != null) {
            for (Goods goods : list.getData()) {
                for (Model mote : data.getData().getMotes()) {
                    if (TextUtils.equals(goods.getMote_id(), mote.getMote_id())) {
                        goods.setMote(mote);
                        break;
                    }
                }
            }
        }
    }
}
