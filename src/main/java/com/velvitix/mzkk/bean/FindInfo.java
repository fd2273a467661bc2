package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * One section of the find page (category, star, model, street) with its first entries.
 * category_id "10001" holds tags, "10002" models, "10003" hides the "all" button.
 */
public class FindInfo {
    private String category_id;
    private String name;
    private List<CategoryInfo> subCategoryList;

    public String getCategory_id() {
        return category_id;
    }

    public String getName() {
        return name;
    }

    public List<CategoryInfo> getSubCategoryList() {
        return subCategoryList;
    }
}
