/*
 * Reads every favourite row, rebuilds each Goods from the JSON stored with it and posts the list;
 * clearTable empties the favourite table.
 */
package com.velvitix.mzkk.ui.mine;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

public class FavorGoodsViewModel extends ViewModel {

    private final String TAG = getClass().getSimpleName();

    private MutableLiveData<List<Goods>> mGoodsData = new MutableLiveData<>();

    public LiveData<List<Goods>> getGoodsData() {
        // The query runs synchronously on the calling thread, which is the main thread when
        // reached from FavorGoodsActivity.loadData.
        List<FavorGoodsData> list = SQLite.select().from(FavorGoodsData.class).queryList();
        List<Goods> goodsList = new ArrayList<>();
        if(!list.isEmpty()) {
            for (FavorGoodsData data: list) {
                // Each row's stored JSON must deserialize to Goods; a null or malformed string is
                // not checked here.
                Goods goods = new Gson().fromJson(data.getGoods(), Goods.class);
                goodsList.add(goods);
            }
        }
        // A list is always posted, empty when the table has no rows, never null; postValue
        // delivers it later on the main thread to the observer added right after this returns.
        mGoodsData.postValue(goodsList);
        return mGoodsData;
    }

    public void clearTable() {
        Delete.table(FavorGoodsData.class);
    }

}
