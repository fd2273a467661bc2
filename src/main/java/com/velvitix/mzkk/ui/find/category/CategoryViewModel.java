/*
 * Fetches one page of categories over HTTP with OkHttp, parses the reply with Gson, and publishes
 * the CategoryPage through one LiveData that every call returns. Failures, unsuccessful replies
 * and parse errors all post null. A successful page updates the load-more flag and the page
 * counter before it is posted. Unlike the goods detail loader, the URL carries no token, and an
 * empty page ends paging.
 */
package com.velvitix.mzkk.ui.find.category;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.CategoryData;
import com.velvitix.mzkk.bean.CategoryInfo;
import com.velvitix.mzkk.bean.CategoryPage;
import com.velvitix.mzkk.bean.Constant;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CategoryViewModel extends ViewModel {

    private final String TAG = this.getClass().getSimpleName();
    private int currentPage = 0;
    private boolean isLoadMore;
    /**
     * Shared by every call, so one observer sees each page or failure.
     */
    private MutableLiveData<CategoryPage> mCategoryData = new MutableLiveData<>();

    public LiveData<CategoryPage> getCategoryData(String categoryUrl) {
        // The page after the counter is asked for, so the first call asks for page 1. The counter
        // moves only when the page arrives, so a failed page is asked for again.
        final int page = currentPage + 1;
        // With push off, page 1 gives categoryUrl followed by "&page=1&type=1".
        String url = categoryUrl + "&page=" + page + "&type=" + ((Constant.isPush) ? 0 : 1);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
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
                    CategoryData categoryData = gson.fromJson(result, CategoryData.class);
                    // Success needs code "1", a data object and a list; anything else posts null.
                    if (categoryData != null && TextUtils.equals("1", categoryData.getCode()) && categoryData.getData() != null && categoryData.getData().getList() != null) {
                        CategoryPage categoryPage = categoryData.getData().getList();
                        // Stamping the requested page makes the last_page check below compare
                        // against it.
                        categoryPage.setCurrent_page(String.valueOf(page));
                        // With push on and 7 or more categories, one ad marker CategoryInfo is
                        // appended after them.
                        if (Constant.isPush && categoryPage.getData().size() >= 7) {
                            categoryPage.getData().add(new CategoryInfo(true));
                        }
                        isLoadMore = !TextUtils.equals(categoryPage.getLast_page(), categoryPage.getCurrent_page());
                        // An empty list stops paging even when last_page differs from the page
                        // asked for. An empty list gets no ad marker, since 0 is below 7.
                        if (categoryPage.getData() != null && categoryPage.getData().isEmpty()) {
                            isLoadMore = false;
                        }
                        currentPage = page;
                        mCategoryData.postValue(categoryPage);
                    } else {
                        mCategoryData.postValue(null);
                    }
                } catch (Exception e) {
                    // Parse errors post null and leave the counter unchanged.
                    Log.d(TAG, "onFailure: ");
                    mCategoryData.postValue(null);
                }
            }
        });

        return mCategoryData;
    }

    /**
     * Resets paging so the next call asks for page 1 again.
     */
    public void refreshData() {
        currentPage = 0;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }
}
