/*
 * Runs the paged goods search over HTTP, parses each JSON answer with Gson and delivers a
 * GoodsInfo, or null on failure, through one shared LiveData. Each call asks for the page after
 * the last one loaded, and refreshData restarts at page 1. A successful non-empty page gets its
 * requested page number stamped in current_page. It also updates isLoadMore, which the activity
 * reads to pick the adapter footer and to decide whether scrolling to the bottom fetches more.
 */
package com.velvitix.mzkk.ui.search;

import android.net.Uri;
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

public class SearchViewModel extends ViewModel {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Last page whose answer was accepted, where 0 means none yet.
     */
    private int currentPage = 0;

    /**
     * Created once and returned by every call, so one observer sees the results of all later
     * requests.
     */
    private MutableLiveData<GoodsInfo> mGoodsData;

    private boolean isLoadMore;

    /**
     * Each call asks for the page after the last one loaded, which advances only when its answer
     * arrives, and the first call, or the first after refreshData, asks for page 1. The search text
     * is URL-encoded, and type is 0 when Constant.isPush is set, else 1.
     */
    public LiveData<GoodsInfo> getGoodsData(String searchValue) {
        if (mGoodsData == null) {
            mGoodsData = new MutableLiveData<>();
        }
        final int page = currentPage + 1;

        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/lists" + "&page=" + page + "&type=" + (Constant.isPush ? 0 : 1) + "&search=" + Uri.encode(searchValue);
        Log.d(TAG, "url: " + url);

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // A network failure posts null, and currentPage is left as it was, so the same
                // page is requested again next time.
                mGoodsData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null response returns without posting, so no observer is notified for this
                // request.
                if (response == null) {
                    return;
                }
                try {
                    String rspData = response.body().string();
                    Log.d(TAG, "onResponse: " + rspData);
                    Gson gson = new Gson();
                    GoodsData goodsData = gson.fromJson(rspData, GoodsData.class);
                    // Only a code of "1" with non-null nested data and list is accepted; anything
                    // else ends by posting null.
                    if (goodsData != null && TextUtils.equals("1", goodsData.getCode()) && goodsData.getData() != null && goodsData.getData().getList() != null) {
                        //赋值
                        GoodsInfo goodsInfo = goodsData.getData().getList();
                        if (goodsInfo != null && goodsInfo.getData() != null) {

                            // An empty page gets no current_page and leaves isLoadMore unchanged,
                            // but currentPage still advances and the empty list is posted. For
                            // example, an empty answer to page 3 sets currentPage to 3.
                            if (!goodsInfo.getData().isEmpty()) {
                                goodsInfo.setCurrent_page("" + page);
                                // A page of 7 or more goods gets one extra Goods built with true
                                // appended. For example, 10 results become 11 entries, while 6
                                // results stay at 6.
                                if (goodsInfo.getData().size() >= 7) {
                                    goodsInfo.getData().add(new Goods(true));
                                }
                                // Compares last_page with the requested page as strings. For
                                // example, last_page "3" and page 3 give false, so no further page
                                // is fetched.
                                if (!TextUtils.equals(goodsInfo.getLast_page(), goodsInfo.getCurrent_page())) {
                                    isLoadMore = true;
                                } else {
                                    isLoadMore = false;
                                }
                            }
                            currentPage = page;
                            mGoodsData.postValue(goodsData.getData().getList());
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Any exception from reading or parsing is logged and falls through to posting
                    // null, without advancing currentPage.
                    Log.d(TAG, "onFailure: e=" + e.toString());
                }

                mGoodsData.postValue(null);
            }
        });
        return mGoodsData;
    }


    /**
     * Only the page counter is reset, so isLoadMore keeps its last value until the next accepted
     * answer.
     */
    public void refreshData() {
        currentPage = 0;
    }


    public boolean isLoadMore() {
        return isLoadMore;
    }
}
