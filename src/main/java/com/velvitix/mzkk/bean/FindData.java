package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * Response of category/index: the sections of the find page.
 */
public class FindData {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<FindInfo> categoryList;

        public List<FindInfo> getCategoryList() {
            return categoryList;
        }
    }
}
