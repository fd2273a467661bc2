/*
 * Fetches the find sections over HTTP with OkHttp and publishes them through one LiveData. Each
 * getFindData call enqueues a new asynchronous GET and immediately returns that same LiveData. The
 * callback later posts either the parsed category list or null: null stands for a network failure,
 * a code other than "1", missing data or an empty list, or any exception while parsing.
 */
package com.velvitix.mzkk.ui.find;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FindData;
import com.velvitix.mzkk.bean.FindInfo;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FindViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();
    private MutableLiveData<List<FindInfo>> mFindData = new MutableLiveData<>();

    public LiveData<List<FindInfo>> getFindData() {
        // The type parameter is "0" when Constant.isPush is true and "1" otherwise.
        String url = Constant.API_BASE_URL + "/index.php?s=/api/category/index" + "&type=" + (Constant.isPush ? "0" : "1");
        Log.d(TAG, "url: " + url);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                // postValue is used because OkHttp callbacks run off the main thread.
                mFindData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null response returns without posting anything, so observers are not notified.
                if (response == null) {
                    return;
                }
                try {
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: " + result);
                    FindData findData = new Gson().fromJson(result, FindData.class);
                    // Any failed check posts null, which callers treat as no data.
                    if (findData == null || !TextUtils.equals("1", findData.getCode()) || findData.getData() == null
                            || findData.getData().getCategoryList() == null || findData.getData().getCategoryList().isEmpty()) {
                        mFindData.postValue(null);
                        return;
                    }

                    mFindData.postValue(findData.getData().getCategoryList());
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mFindData.postValue(null);
                }
            }
        });
        // This returns before the request completes; observers get the result later through
        // postValue.
        return mFindData;
    }

}
