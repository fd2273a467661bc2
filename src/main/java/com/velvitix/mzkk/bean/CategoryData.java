package com.velvitix.mzkk.bean;

/**
 * Response of category/taglist and category/motelist.
 */
public class CategoryData {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private CategoryPage list;

        public CategoryPage getList() {
            return list;
        }
    }
}
