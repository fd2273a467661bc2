/*
 * Wraps the goods/detail response, whose data.detail carries the pictures of one goods.
 */
package com.velvitix.mzkk.bean;

/**
 * Response of goods/detail.
 */
public class ImageData extends Response<ImageData.Data> {
    public static class Data {
        private ImageDetail detail;

        public ImageDetail getDetail() {
            return detail;
        }
    }
}
