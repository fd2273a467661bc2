/*
 * Loads recommendation pages over HTTP and publishes them through one LiveData. It keeps the last
 * loaded page number and whether more pages remain. getGoodsData asks for the page after the
 * counter, and refreshData or setCurrentPage set the counter before the next call. A successful
 * response gets each goods matched to its model record, gets advert placeholders added when
 * Constant.isPush is set, and updates the counter and load-more flag before it is posted.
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
import com.velvitix.mzkk.bean.Model;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 首页-推荐-实现数据处理和加载
 */
public class ChoiceViewModel extends ViewModel {

    private final String TAG = getClass().getSimpleName();
    /**
     * 0 means no page has been loaded. getGoodsData asks for the page after it, so the first
     * request is page 1.
     */
    private int currentPage = 0;
    /**
     * One LiveData is shared by every request, so observers see whichever response posts last.
     */
    private MutableLiveData<GoodsInfo> mGoodsData;
    /**
     * Written on the OkHttp callback thread and read by the fragment on the main thread.
     */
    private boolean isLoadMore;

    public ChoiceViewModel() {
        mGoodsData = new MutableLiveData<>();
    }

    /**
     * Each call queues a request for the next page, then returns the same LiveData right away.
     * Results are posted from the OkHttp callback thread. A failure, a code other than "1", a
     * missing list or a parse exception all post null. The type parameter is "0" when
     * Constant.isPush is set, otherwise "1".
     */
    public LiveData<GoodsInfo> getGoodsData() {
        // The page is fixed here, before the request is queued, and the response handler reuses
        // this value rather than reading the counter again.
        final int page = currentPage + 1;
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/choose" +
                "&page=" + page +
                "&type=" + (Constant.isPush ? "0" : "1");
        Log.d(TAG, "url: " + url);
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
                    String jsonString = response.body().string();
                    Log.d(TAG, "onResponse: " + jsonString);
                    Gson gson = new Gson();
                    GoodsData goodsData = gson.fromJson(jsonString, GoodsData.class);
                    if (goodsData != null
                            && TextUtils.equals("1", goodsData.getCode())
                            && goodsData.getData() != null
                            && goodsData.getData().getList() != null) {

                        // Runs before adverts are added, so only goods from the server are matched
                        // to models.
                        resetMotes(goodsData);

                        GoodsInfo info = goodsData.getData().getList();
                        // current_page is overwritten with the page this request asked for. The
                        // fragment uses it to choose between replacing and appending.
                        info.setCurrent_page(page + "");
                        // With more than 10 goods an advert goes in the middle: 20 goods get one
                        // at index 10, making 21, and the next check appends another, giving 22.
                        // Lists of 6 to 10 goods get only the appended one.
                        if (Constant.isPush && info.getData() != null && info.getData().size() > 10) {
                            info.getData().add(info.getData().size() / 2, new Goods(true));
                        }
                        if (Constant.isPush && info.getData() != null && info.getData().size() > 5) {
                            info.getData().add(new Goods(true));
                        }
                        // More pages remain while last_page differs from the requested page as
                        // text; last_page "3" with page 3 gives false. An empty list also ends
                        // paging.
                        isLoadMore = !TextUtils.equals(info.getLast_page(), info.getCurrent_page());
                        if (info.getData() != null && info.getData().isEmpty()) {
                            isLoadMore = false;
                        }
                        // The counter moves forward only on success, so after a failure the next
                        // call asks for the same page again.
                        currentPage = page;
                        mGoodsData.postValue(info);
                    } else {
                        mGoodsData.postValue(null);
                    }
                } catch (Exception e) {
                    // Any exception, such as a body that is not valid JSON, posts null, so the
                    // fragment still ends its refresh state.
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mGoodsData.postValue(null);
                }

            }
        });

        return mGoodsData;
    }

    /**
     * Resetting to 0 makes the next getGoodsData ask for page 1.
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
     * Uses the same text comparison as a response does; it is meant for cached data that did not
     * come through getGoodsData, and unlike that path an empty list does not clear the flag.
     */
    public void setLoadMore(GoodsInfo info) {
        isLoadMore = !TextUtils.equals(info.getLast_page(), info.getCurrent_page());
    }

    public void setGoodsDataNull() {
        mGoodsData.postValue(null);
    }

    /**
     * Each goods gets the first model whose mote_id matches its own under TextUtils.equals, so two
     * null ids also match. Goods with no match keep whatever mote they already had.
     */
    private void resetMotes(GoodsData goodsData) {
        GoodsInfo info = goodsData.getData().getList();
        if (info.getData() != null && goodsData.getData().getMotes() != null) {
            for (Goods goods : info.getData()) {
                for (Model mote : goodsData.getData().getMotes()) {
                    if (TextUtils.equals(goods.getMote_id(), mote.getMote_id())) {
                        goods.setMote(mote);
                        break;
                    }
                }
            }
        }
    }
}
