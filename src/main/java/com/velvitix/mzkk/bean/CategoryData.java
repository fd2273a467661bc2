/*
 * Wraps the category/taglist and category/motelist responses, whose data.list holds one
 * CategoryPage of entries.
 */
package com.velvitix.mzkk.bean;

/**
 * Response of category/taglist and category/motelist.
 */
public class CategoryData extends Response<CategoryData.Data> {
    public static class Data {
        private CategoryPage list;

        public CategoryPage getList() {
            return list;
        }
    }
}
