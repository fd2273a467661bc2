/*
 * Fetches an item's image list over HTTP and adds or removes its favourite and HD records in a
 * local DBFlow database, exposing each result through LiveData. The caller stores the current
 * Goods with setGoods before calling favorGoods, favorGoodsCancel or hdGoods; each of those
 * returns the unchanged LiveData at once when no Goods is set. getImageData parses the JSON reply
 * with Gson and, when Constant.isPush is true, inserts placeholder images into the list before
 * posting it. isFavor and isHD query the database synchronously on the calling thread.
 */
package com.velvitix.mzkk.ui.image;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FavorOption;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.HdOption;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.bean.ImageData;
import com.velvitix.mzkk.bean.ImageDetail;
import com.velvitix.mzkk.bean.dbflow.AppDataBase;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData_Table;
import com.velvitix.mzkk.bean.dbflow.HDGoodsData;
import com.velvitix.mzkk.bean.dbflow.HDGoodsData_Table;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDetailViewModel extends ViewModel {
    private final String TAG = getClass().getSimpleName();

    private Goods mGoods;

    /**
     * Shared by every getImageData call and returned each time; it receives null on network
     * failure, on any exception while parsing, and from setImageDataNull.
     */
    private MutableLiveData<List<Image>> mImageDataList = new MutableLiveData<>();
    /**
     * Shared by favorGoods and favorGoodsCancel, so an observer gets the same FavorOption type
     * from both and cannot tell from the value which operation produced it.
     */
    private MutableLiveData<FavorOption> favorResult = new MutableLiveData<>();
    private MutableLiveData<HdOption> hdResult = new MutableLiveData<>();

    public void setGoods(Goods goods) {
        this.mGoods = goods;
    }

    public Goods getGoods() {
        return this.mGoods;
    }

    public void setImageDataNull() {
        mImageDataList.postValue(null);
    }

    public LiveData<List<Image>> getImageData(String goodsId, boolean isHdDetail) {
        // isHd becomes 1 or 0 and type is "0" when Constant.isPush is set, otherwise "1"; goodsId
        // is concatenated into the query as given.
        String url = Constant.API_BASE_URL + "/index.php?s=/api/goods/detail&goods_id=" + goodsId + "&isHd=" + (isHdDetail ? 1 : 0) + "&type=" + (Constant.isPush ? "0" : "1");
        Log.d(TAG, "url: " + url);
        // A new client is built per call; enqueue runs the request in the background and the
        // callbacks run off the main thread, which is why every update below uses postValue.
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "onFailure: ");
                mImageDataList.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Besides this early return, a reply whose code is not "1" or that lacks data,
                // detail or image posts nothing, so observers keep whatever value they last had.
                if (response == null) {
                    return;
                }

                try {
                    // Reading the body and the Gson parse both sit inside the try, so a read error
                    // or malformed JSON ends in the catch below and posts null.
                    String body = response.body().string();
                    Log.d(TAG, "onResponse: " + body);
                    ImageData imageData = new Gson().fromJson(body, ImageData.class);
                    if (imageData != null && TextUtils.equals("1", imageData.getCode())) {
                        if (imageData.getData() != null) {
                            ImageDetail detail = imageData.getData().getDetail();
                            if (detail != null && detail.getImage() != null) {
                                List<Image> dataList = detail.getImage();
                                if (Constant.isPush) {
                                    // Insert a placeholder item after every 10 images, plus one at the end
                                    int lastIndex = 0;
                                    List<Image> newList = new ArrayList<>();
                                    for (int i = 0; i < dataList.size(); i++) {
                                        newList.add(dataList.get(i));
                                        // A placeholder goes after every tenth image only if at
                                        // least three more images follow it. With 25 images: i=9
                                        // gives 12<25, placeholder, lastIndex=9; i=19 gives 22<25,
                                        // placeholder, lastIndex=19.
                                        if (((i + 1) % 10 == 0) && ((i + 3) < dataList.size())) {
                                            newList.add(new Image(true));
                                            lastIndex = i;
                                        }
                                    }
                                    // lastIndex stays 0 when no inner placeholder was added,
                                    // because the first possible one sets it to 9. Continuing 25
                                    // images: 25-19=6>5 adds a trailing placeholder, 28 entries in
                                    // all; with 12 images no inner one fits (12<12 fails), so only
                                    // the trailing one is added.
                                    if (lastIndex == 0 || (dataList.size() - lastIndex) > 5) {
                                        newList.add(new Image(true));
                                    }
                                    mImageDataList.postValue(newList);
                                } else {
                                    mImageDataList.postValue(dataList);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onFailure: e=" + e.toString());
                    mImageDataList.postValue(null);
                }

            }
        });
        return mImageDataList;
    }

    public LiveData<FavorOption> favorGoods() {
        if (mGoods == null) {
            return favorResult;
        }
        // execute runs on DBFlow's asynchronous transaction thread, and the success or error
        // callback then posts a FavorOption with true or false.
        FlowManager.getDatabase(AppDataBase.class).beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                FavorGoodsData favorGoodsData = new FavorGoodsData();
                favorGoodsData.setGoodsId(mGoods.getGoods_id());
                // The whole Goods is stored as JSON so FavorGoodsViewModel can rebuild the item
                // from this row alone.
                favorGoodsData.setGoods(new Gson().toJson(mGoods));
                favorGoodsData.save(databaseWrapper);
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                Log.e(TAG, "onSuccess()");
                favorResult.postValue(new FavorOption(true));
            }
        }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                Log.e(TAG, "onError()");
                favorResult.postValue(new FavorOption(false));
            }
        }).build().execute();

        // setValue runs now on the calling main thread, clearing any earlier FavorOption; the
        // transaction's postValue is queued to the main thread, so the real result arrives after
        // this null.
        favorResult.setValue(null);
        return favorResult;

    }

    public LiveData<FavorOption> favorGoodsCancel() {
        if (mGoods == null) {
            return favorResult;
        }
        FlowManager.getDatabase(AppDataBase.class).beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                // Deletes every favourite row whose goodsId matches, so duplicate rows for one
                // item are all removed.
                SQLite.delete(FavorGoodsData.class).where(FavorGoodsData_Table.goodsId.eq(mGoods.getGoods_id())).execute();
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                Log.e(TAG, "onSuccess()");
                favorResult.postValue(new FavorOption(true));
            }
        }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                Log.e(TAG, "onError()");
                favorResult.postValue(new FavorOption(false));
            }
        }).build().execute();

        favorResult.setValue(null);
        return favorResult;

    }

    public boolean isFavor(String goodsId) {
        // querySingle yields the first matching row or null; the query blocks the calling thread.
        FavorGoodsData favorGoodsData = SQLite.select().from(FavorGoodsData.class).where(FavorGoodsData_Table.goodsId.eq(goodsId)).querySingle();
        return favorGoodsData != null;
    }

    public LiveData<HdOption> hdGoods() {
        if (mGoods == null) {
            return hdResult;
        }
        FlowManager.getDatabase(AppDataBase.class).beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                HDGoodsData hdGoodsData = new HDGoodsData();
                hdGoodsData.setGoodsId(mGoods.getGoods_id());
                // Unlike the favourite record, the HD record stores only the goods id, not the
                // serialized Goods.
                hdGoodsData.save(databaseWrapper);
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(Transaction transaction) {
                Log.e(TAG, "onSuccess()");
                hdResult.postValue(new HdOption(true));
            }
        }).error(new Transaction.Error() {
            @Override
            public void onError(Transaction transaction, Throwable error) {
                Log.e(TAG, "onError()");
                hdResult.postValue(new HdOption(false));
            }
        }).build().execute();

        // Same ordering as in favorGoods: this null is set before the queued HdOption from the
        // transaction callback is delivered.
        hdResult.setValue(null);
        return hdResult;
    }

    public boolean isHD(String goodsId) {
        HDGoodsData hdGoodsData = SQLite.select().from(HDGoodsData.class).where(HDGoodsData_Table.goodsId.eq(goodsId)).querySingle();
        return hdGoodsData != null;
    }
}
