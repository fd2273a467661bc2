/*
 * DBFlow model stored in AppDataBase, where each instance is one row and BaseModel supplies its
 * save, update and delete.
 */
package com.velvitix.mzkk.bean.dbflow;

import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A favourite goods row: the goods id and the whole Goods as Gson JSON. Mapped by
 * FavorGoodsData_Table.
 */
@Table(database = AppDataBase.class)
public class FavorGoodsData extends BaseModel {
    private int id;
    private String goodsId;
    private String goods;
    private String images;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGoodsId() {
        return goodsId;
    }

    /**
     * goodsId and goods are set separately, so callers must keep the id in step with the stored
     * goods text.
     */
    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
