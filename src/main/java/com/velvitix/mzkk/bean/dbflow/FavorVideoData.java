/*
 * DBFlow model stored in AppDataBase, where each instance is one row for a short video and
 * BaseModel supplies its save, update and delete; its fields are plain values with no checks.
 */
package com.velvitix.mzkk.bean.dbflow;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A short-video mark: favour count, goods id, time and whether it was praised. Mapped by
 * FavorVideoData_Table.
 */
@Table(database = AppDataBase.class)
public class FavorVideoData extends BaseModel {
    private int id;
    private int favor;
    private String goodsId;
    private long time;
    private boolean isPraise;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFavor() {
        return favor;
    }

    /**
     * Stores any int unchanged, including zero or negatives.
     */
    public void setFavor(int favor) {
        this.favor = favor;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isPraise() {
        return isPraise;
    }

    /**
     * Takes praise and stores it in isPraise, which isPraise() then returns.
     */
    public void setPraise(boolean praise) {
        isPraise = praise;
    }
}
