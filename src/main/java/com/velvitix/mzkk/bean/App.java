package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * One page of recommended apps (JSON data.list of app/lists).
 */
public class App {
    private String current_page;
    private String last_page;
    private List<AppInfo> data;

    public String getCurrent_page() {
        return current_page;
    }

    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    public String getLast_page() {
        return last_page;
    }

    public List<AppInfo> getData() {
        return data;
    }
}
