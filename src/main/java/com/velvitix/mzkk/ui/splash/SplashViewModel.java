/*
 * Checks the app version and channel with the server, then loads the chosen-goods list and the
 * category list and stores both on the `MocoApplication` singleton. On failure, on a null
 * response, on a parse error, on a code other than "1", on an empty version list and on success,
 * `getVersion` ends by starting `getGoodsData` and `getFindData`, so those two fetches begin after
 * the check. A successful check sets `Constant.isPush` and replaces `Constant.API_BASE_URL`, and
 * both later fetches read these shared statics for their host and `type` parameter. All callbacks
 * run on OkHttp worker threads.
 */
package com.velvitix.mzkk.ui.splash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FindData;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsData;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.VersionData;
import com.velvitix.mzkk.bean.VersionInfo;
import com.velvitix.mzkk.util.SharedPreferencesUtil;
import com.umeng.analytics.AnalyticsConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();

    public void getVersion(Context context) {
        // The version sent is the fixed string "1.0.0", not one read from the installed package.
        String version = "1.0.0";
        String channel = AnalyticsConfig.getChannel(context);
        String url = Constant.API_BASE_URL + "/index.php?s=/api/version/check&channel=" + Constant.getChannelId(channel) +
                "&version=" + version +
                "&package=" + context.getPackageName();
        Log.d(TAG, "url: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        // `enqueue` returns at once, so `getVersion` finishes before any callback runs.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                getGoodsData();
                getFindData();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Each early return still starts both data fetches, using the base URL and
                // `isPush` value already in `Constant`.
                if (response == null) {
                    getGoodsData();
                    getFindData();
                    return;
                }
                String result = response.body().string();
                Log.d(TAG, "onResponse: " + result);
                VersionData versionData = null;
                try {
                    // A Gson parse error is caught and logged, leaving `versionData` null so the
                    // next check takes the fallback path.
                    versionData = new Gson().fromJson(result, VersionData.class);
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                }
                if (versionData == null) {
                    getGoodsData();
                    getFindData();
                    return;
                }
                // Only the code string "1" counts as success; any other value, including null,
                // takes the fallback.
                if (!TextUtils.equals("1", versionData.getCode())) {
                    getGoodsData();
                    getFindData();
                    return;
                }
                if (versionData.getData() == null ||
                        versionData.getData().getList() == null ||
                        versionData.getData().getList().isEmpty()) {
                    getGoodsData();
                    getFindData();
                    return;
                }
                // Only the first entry in the returned list is used.
                VersionInfo versionInfo = versionData.getData().getList().get(0);
                // Only the status "0" turns push mode off. Any other value, including null, turns
                // it on and stores "true" under "isPush". A later "0" changes the static flag but
                // does not overwrite that stored value.
                if (TextUtils.equals("0", versionInfo.getStatus())) {
                    Constant.isPush = false;
                } else {
                    Constant.isPush = true;
                    SharedPreferencesUtil.getInstance(context).putSP("isPush", "true");
                }
                // The host is replaced before the two fetches below, so they and every later
                // request built from `Constant.API_BASE_URL` go to the returned host.
                Constant.API_BASE_URL = versionInfo.getVersion_host();
                getGoodsData();
                getFindData();
            }
        });
    }

    /**
     * Requests page 1 with type "0" in push mode and "1" otherwise, so it reads whatever `isPush`
     * holds when called.
     */
    public void getGoodsData() {
        String page = "1";
        String type;
        if (Constant.isPush) type = "0";
        else type = "1";
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/choose" +
                "&page=" + page + "&type=" + type;
        Log.d(TAG, "url: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) return;
                // Reading the body and parsing both sit inside the try, so I/O and JSON errors are
                // only logged and nothing is stored.
                try {
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: " + result);
                    GoodsData goodsData = new Gson().fromJson(result, GoodsData.class);
                    if (goodsData != null) {
                        if (TextUtils.equals("1", goodsData.getCode())) {
                            if (goodsData.getData() != null &&
                                    goodsData.getData().getList() != null) {
                                // Models are attached to the goods before the list is taken, so
                                // the stored goods carry their matched model.
                                resetMotes(goodsData);
                                GoodsInfo goodsInfo = goodsData.getData().getList();
                                goodsInfo.setCurrent_page("1");
                                // With 12 items (more than 10), a `Goods(true)` entry goes in at
                                // index 6, and the list is now 13. Since 13 is more than 5, a
                                // second entry is appended, giving 14. With 8 items, only the
                                // appended entry is added. With 5 or fewer, nothing is added.
                                if (Constant.isPush && goodsInfo.getData() != null && goodsInfo.getData().size() > 10)
                                    goodsInfo.getData().add(goodsInfo.getData().size() / 2, new Goods(true));
                                if (Constant.isPush && goodsInfo.getData() != null &&
                                        goodsInfo.getData().size() > 5)
                                    goodsInfo.getData().add(new Goods(true));
                                MocoApplication.getInstance().setChoiceGoodsInfo(goodsInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                }
            }
        });
    }

    /**
     * For each goods, scans the models in order and sets the first whose `mote_id` equals the
     * goods' id. `TextUtils.equals` treats two nulls as equal, so a null id matches the first
     * model with a null id. Goods without a match keep their current model.
     */
    private void resetMotes(GoodsData goodsData) {
        GoodsInfo goodsInfo = goodsData.getData().getList();
        if (goodsInfo.getData() == null || goodsData.getData().getMotes() == null) return;
        for (Goods goods : goodsInfo.getData()) {
            for (Model model : goodsData.getData().getMotes()) {
                if (TextUtils.equals(goods.getMote_id(), model.getMote_id())) {
                    goods.setMote(model);
                    break;
                }
            }
        }
    }

    /**
     * Fetches the category index with the same push-based type. A result replaces the stored list
     * only when the code is "1" and the list is non-empty, so an empty list leaves earlier data in
     * place.
     */
    public void getFindData() {
        String type;
        if (Constant.isPush) type = "0";
        else type = "1";
        String url = Constant.API_BASE_URL + "/index.php?s=/api/category/index" +
                "&type=" + type;
        Log.d(TAG, "url: " + url);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response == null) return;
                try {
                    String result = response.body().string();
                    Log.d(TAG, "onResponse: " + result);
                    FindData findData = new Gson().fromJson(result, FindData.class);
                    if (findData != null) {
                        if (TextUtils.equals("1", findData.getCode())) {
                            if (findData.getData() != null &&
                                    findData.getData().getCategoryList() != null &&
                                    !findData.getData().getCategoryList().isEmpty()) {
                                MocoApplication.getInstance().setFindInfoList(
                                        findData.getData().getCategoryList());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                }
            }
        });
    }
}
