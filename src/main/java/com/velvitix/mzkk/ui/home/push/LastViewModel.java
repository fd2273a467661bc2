/*
 * Fetches pages of goods from the news endpoint with OkHttp and publishes each result through one
 * MutableLiveData. The request runs on OkHttp's background thread, so results are delivered with
 * postValue. A successful page gets models attached by mote_id, its page number stamped, an advert
 * entry appended in push mode when it has at least 7 items, and the load-more flag updated.
 * Failures, error codes and exceptions post null. refreshData resets paging so the next
 * getGoodsData starts at page 1.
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

public class LastViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();
    /*当前页*/
    private int currentPage = 0;
    /*是否加载更多*/
    private boolean isLoadMore;
    /**
     * One LiveData serves every request; getGoodsData returns it at once and the value arrives
     * later.
     */
    private MutableLiveData<GoodsInfo> mGoodsData = new MutableLiveData<>();

    /**
     * 获取数据
     */
    public LiveData<GoodsInfo> getGoodsData() {
        // The page advances when its answer arrives, so the first call after refreshData asks for
        // page 1 and a failed page is asked for again.
        final int page = currentPage + 1;
        // type is "0" in push mode and "1" otherwise.
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/news" + "&page=" + page + "&type=" + (Constant.isPush ? "0" : "1");
        Log.d(TAG, "url: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        // 请求
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) {
                    return;
                }
                try {
                    String resp = response.body().string();
                    Log.d(TAG, "onResponse: " + resp);
                    GoodsData bean = new Gson().fromJson(resp, GoodsData.class);
                    // Only code "1" with a non-null list counts as success; anything else posts
                    // null and leaves currentPage as it was.
                    if (bean != null
                            && TextUtils.equals("1", bean.getCode())
                            && bean.getData() != null
                            && bean.getData().getList() != null) {
                        // 设置模型
                        resetMotes(bean);
                        GoodsInfo data = bean.getData().getList();
                        // The page is stamped with the page this request asked for; the fragment
                        // treats "1" as a full replace.
                        data.setCurrent_page(page + "");
                        // For example a page of 10 goods becomes 11 rows, the last of which the
                        // adapter shows as an advert.
                        if (Constant.isPush && data.getData().size() >= 7) {
                            // 添加广告
                            data.getData().add(new Goods(true));
                        }
                        // The strings are compared as they are: with last_page "3" and this page
                        // stamped "3", isLoadMore becomes false; an empty page also stops paging.
                        isLoadMore = !TextUtils.equals(data.getLast_page(), data.getCurrent_page());
                        if (data.getData() != null && data.getData().isEmpty()) {
                            isLoadMore = false;
                        }
                        currentPage = page;
                        // bean.getData().getList() is the same object as data, so the posted value
                        // carries the stamped page number and any added advert.
                        mGoodsData.postValue(bean.getData().getList());
                        return;
                    }
                    mGoodsData.postValue(null);
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mGoodsData.postValue(null);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // 连接失败
                Log.d(TAG, "onFailure: ");
                mGoodsData.postValue(null);
            }
        });
        return mGoodsData;
    }

    public void setGoodsDataNull() {
        // The fragment calls this after using a page, so an observer added later is handed null
        // instead of that page.
        mGoodsData.postValue(null);
    }

    public void refreshData() {
        currentPage = 0;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * 设置模型
     */
    private void resetMotes(GoodsData bean) {
        // Each goods gets the first model with an equal mote_id; goods without a match are left
        // unchanged.
        GoodsInfo data = bean.getData().getList();
        if (data.getData() == null
                || bean.getData().getMotes() == null) {
            return;
        }
        for (Goods goods : data.getData()) {
            for (Model item : bean.getData().getMotes()) {
                if (TextUtils.equals(goods.getMote_id(), item.getMote_id())) {
                    goods.setMote(item);
                    break;
                }
            }
        }
    }
}
