/*
 * Loads pages of hot goods from the server with OkHttp and publishes them to HotsFragment through
 * one LiveData. Each getGoodsData call requests the next page and parses the JSON with Gson. It
 * then attaches Model entries to goods by mote id, stamps the requested page number and updates
 * the more-pages flag before posting. refreshData restarts paging at page 1. Failed and
 * unsuccessful responses post null and leave the page counter unchanged.
 */
package com.velvitix.mzkk.ui.home.push;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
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

/**
 * Fetches the hot goods list page by page. currentPage is the last page loaded.
 */
public class HotsViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();
    /**
     * Created lazily on the first getGoodsData call and reused afterwards, so observers only ever
     * see this one instance.
     */
    private MutableLiveData<GoodsInfo> mGoodsData;
    private int currentPage = 0;
    /**
     * Keeps its value from the last successful page. refreshData does not reset it.
     */
    private boolean isLoadMore;

    /**
     * Each call asks for the page after currentPage, sends a request and returns the same LiveData
     * instance. Results are posted from OkHttp's background thread with postValue.
     */
    public LiveData<GoodsInfo> getGoodsData() {
        if (mGoodsData == null) {
            mGoodsData = new MutableLiveData<>();
        }

        final int page = currentPage + 1;
        // The type parameter is "0" in push mode and "1" otherwise.
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/hots" + "&page=" + page + "&type=" + (Constant.isPush ? "0" : "1");

        Log.d(TAG, "url: " + url);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d(TAG, "onFailure: ");
                // Posting null lets the observer stop its spinner. Because currentPage is
                // unchanged, the next call asks for the same page again.
                mGoodsData.postValue(null);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                if (response == null) {
                    return;
                }
                try {
                    String json = response.body().string();
                    Log.d(TAG, "onResponse: " + json);
                    if (json != null) {
                        GoodsData goodsData = new Gson().fromJson(json, GoodsData.class);
                        // Only a response whose code is "1" and which carries a list is published.
                        // Every other outcome falls through to posting null.
                        if (goodsData != null && TextUtils.equals("1", goodsData.getCode())) {
                            if (goodsData.getData() != null && goodsData.getData().getList() != null) {

                                resetMotes(goodsData);

                                GoodsInfo goodsInfo = goodsData.getData().getList();
                                // current_page is overwritten with the requested page so the
                                // fragment's page "1" check matches the page that was requested.
                                goodsInfo.setCurrent_page(page + "");

                                // in push mode an advert entry is appended to full pages
                                if(Constant.isPush && goodsInfo.getData().size() >= 7){
                                    // Example: in push mode a page of 7 goods becomes 8 entries,
                                    // the last being an advert. Pages of 6 or fewer get no advert.
                                    goodsInfo.getData().add(new Goods(true));
                                }

                                // Compared as strings against the stamped page number. Example:
                                // with last_page "3", pages 1 and 2 set the flag true and page 3
                                // sets it false.
                                isLoadMore = !TextUtils.equals(goodsInfo.getLast_page(), goodsInfo.getCurrent_page());

                                // An empty page also ends paging, whatever last_page says.
                                if(goodsInfo.getData() != null && goodsInfo.getData().isEmpty())
                                    isLoadMore = false;
                                // The counter only advances here, after a successful parse.
                                currentPage = page;
                                mGoodsData.postValue(goodsInfo);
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
        // The counter is reset to 0 because getGoodsData asks for the page after it.
        currentPage = 0;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * Links each goods entry to the first Model in the response's mote list with the same mote id.
     * Entries with no match keep whatever mote they already had.
     */
    private void resetMotes(GoodsData goodsData) {
        GoodsInfo goodsInfo = goodsData.getData().getList();
        if (goodsInfo.getData() != null && goodsData.getData().getMotes() != null) {
            for (Goods goods : goodsInfo.getData()) {
                for (Model model : goodsData.getData().getMotes()) {
                    // TextUtils.equals treats two null ids as equal, so a goods entry without a
                    // mote id matches the first model that also lacks one.
                    if (TextUtils.equals(goods.getMote_id(), model.getMote_id())) {
                        goods.setMote(model);
                        break;
                    }
                }
            }
        }
    }
}
