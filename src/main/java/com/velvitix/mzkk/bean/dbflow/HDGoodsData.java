package com.velvitix.mzkk.bean.dbflow;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Marks goods unlocked in HD by their goods id. Mapped by HDGoodsData_Table.
 */
@Table(database = AppDataBase.class)
public class HDGoodsData extends BaseModel {
    private int id;
    private String goodsId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
