package com.velvitix.mzkk.bean;

/**
 * Response of goods/detail.
 */
public class ImageData {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ImageDetail detail;

        public ImageDetail getDetail() {
            return detail;
        }
    }
}
