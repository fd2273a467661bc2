package com.velvitix.mzkk;

import android.app.Application;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FindInfo;
import com.velvitix.mzkk.bean.GoodsInfo;

import java.util.List;

/**
 * Holds the data the splash screen loads ahead (the first page of choice goods and the find
 * categories), so that the home and find screens can show it at once.
 */
public class MocoApplication extends Application {

    private static MocoApplication instance;

    private GoodsInfo choiceGoodsInfo;
    private List<FindInfo> findInfoList;

    public static MocoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set first: fragment constructors read resources through the instance.
        instance = this;
        super.onCreate();
        // The database is used from the mine screen on.
        FlowManager.init(this);
        // The content server's address; the version check may replace it later.
        Constant.API_BASE_URL = getString(R.string.api_base_url);
    }

    /**
     * @return the first page of choice goods loaded by the splash screen, or null
     */
    public GoodsInfo getChoiceGoodsInfo() {
        return choiceGoodsInfo;
    }

    public void setChoiceGoodsInfo(GoodsInfo choiceGoodsInfo) {
        this.choiceGoodsInfo = choiceGoodsInfo;
    }

    /**
     * @return the find categories loaded by the splash screen, or null
     */
    public List<FindInfo> getFindInfoList() {
        return findInfoList;
    }

    public void setFindInfoList(List<FindInfo> findInfoList) {
        this.findInfoList = findInfoList;
    }
}
