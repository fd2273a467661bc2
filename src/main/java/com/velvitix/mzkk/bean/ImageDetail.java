package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * The pictures of one goods (JSON data.detail of goods/detail).
 */
public class ImageDetail {
    private List<Image> image;

    public List<Image> getImage() {
        return image;
    }
}
