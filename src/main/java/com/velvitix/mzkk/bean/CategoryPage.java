package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * One page of a category list (JSON data.list of category/taglist and category/motelist).
 */
public class CategoryPage {
    private String current_page;
    private String last_page;
    private List<CategoryInfo> data;

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public String getLast_page() {
        return last_page;
    }

    public List<CategoryInfo> getData() {
        return data;
    }
}
