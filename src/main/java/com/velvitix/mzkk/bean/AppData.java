package com.velvitix.mzkk.bean;

/**
 * Response of app/lists.
 */
public class AppData {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private App list;

        public App getList() {
            return list;
        }
    }
}
