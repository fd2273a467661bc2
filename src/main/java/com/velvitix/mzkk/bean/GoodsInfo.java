package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * One page of goods (JSON data.list). current_page is overwritten with the page the client asked
 * for; more pages remain while it differs from last_page.
 */
public class GoodsInfo {
    private String current_page;
    private String last_page;
    private List<Goods> data;

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public String getLast_page() {
        return last_page;
    }

    public List<Goods> getData() {
        return data;
    }

    public void setData(List<Goods> data) {
        this.data = data;
    }
}
