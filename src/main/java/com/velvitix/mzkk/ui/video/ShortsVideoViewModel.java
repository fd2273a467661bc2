/*
 * Loads pages of goods videos from the goods/video API and publishes each parsed page, or null on
 * any failure, through one LiveData that callers observe. getGoodsData builds the request for the
 * page after currentPage and runs it on an OkHttp background thread. It then attaches matching
 * models to each item through resetMotes and updates currentPage and isLoadMore before posting.
 * refreshData and setCurrentPage steer which page the next call fetches, and isLoadMore tells the
 * caller whether another call is worth making.
 */
package com.velvitix.mzkk.ui.video;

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
import com.velvitix.mzkk.bean.Model;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShortsVideoViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();
    /**
     * Number of the last page whose answer was accepted; 0 means nothing is loaded yet.
     */
    private int currentPage = 0;
    private MutableLiveData<GoodsInfo> mGoodsData = new MutableLiveData<>();
    private boolean isLoadMore;

    /**
     * Returns at once, before the request finishes, and always returns the same LiveData, so every
     * call's result lands on one observer stream.
     */
    public LiveData<GoodsInfo> getGoodsData() {
        // The page after the last loaded one is asked for, so the first call after refreshData()
        // asks for page 1. currentPage advances to it only when its answer arrives. type is 0 when
        // Constant.isPush is set, otherwise 1.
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
        // The callback runs off the main thread, which is why every result goes out through
        // postValue rather than setValue.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // A null value is the only failure signal, and it is the same for network errors,
                // bad codes and parse errors.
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
                    // Only a code of "1" counts as success; any other code or an unparsable body
                    // posts null.
                    if (data != null && TextUtils.equals("1", data.getCode())) {
                        if (data.getData() != null && data.getData().getList() != null) {
                            resetMotes(data);
                            GoodsInfo list = data.getData().getList();
                            // The requested page is written back as a string so that it can be
                            // compared with last_page, for example "3" against "3" on the final
                            // page.
                            list.setCurrent_page(page+"");
                            // With isPush and a full page of 12 items, a 13th Goods(true) entry is
                            // appended; pages of 10 or fewer get none.
                            if (Constant.isPush && list.getData() != null && list.getData().size() > 10) {
                                list.getData().add(new Goods(true));
                            }
                            isLoadMore = !TextUtils.equals(list.getLast_page(), list.getCurrent_page());
                            // An empty page stops paging even when last_page says more pages
                            // exist.
                            if (list.getData() != null && list.getData().isEmpty()) {
                                isLoadMore = false;
                            }
                            // Advanced only here, so a failed page is requested again on the next
                            // call.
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
     * The next getGoodsData call then asks for page 1 again.
     */
    public void refreshData() {
        currentPage = 0;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * Uses the same string comparison as a fresh load; data must not be null.
     */
    public void setLoadMore(GoodsInfo data) {
        isLoadMore = !TextUtils.equals(data.getLast_page(), data.getCurrent_page());
    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    public void setGoodsDataNull() {
        mGoodsData.postValue(null);
    }

    /**
     * Gives each item the first model whose mote_id equals its own. Items with no match keep their
     * current mote. Two null ids count as equal under TextUtils.equals.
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
