package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * One page of a list (JSON data.list): its items, the page number and the last page's, as text.
 */
public class Page<T> {
    private String current_page;
    private String last_page;
    protected List<T> data;

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public String getLast_page() {
        return last_page;
    }

    public List<T> getData() {
        return data;
    }
}
