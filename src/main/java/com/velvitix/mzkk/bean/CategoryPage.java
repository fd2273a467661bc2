package com.velvitix.mzkk.bean;

/**
 * One page of a category list (JSON data.list of category/taglist and category/motelist).
 */
public class CategoryPage extends Page<CategoryInfo> {
}
