package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * One page of goods (JSON data.list). current_page is overwritten with the page the client asked
 * for; more pages remain while it differs from last_page.
 */
public class GoodsInfo extends Page<Goods> {

    public void setData(List<Goods> data) {
        this.data = data;
    }
}
