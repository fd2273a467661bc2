package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * Response of category/index: the sections of the find page.
 */
public class FindData extends Response<FindData.Data> {
    public static class Data {
        private List<FindInfo> categoryList;

        public List<FindInfo> getCategoryList() {
            return categoryList;
        }
    }
}
