package com.velvitix.mzkk.bean;

/**
 * Cover of a category entry; file_path holds the Base64-encoded address.
 */
public class ImageInfo {
    private String file_path;

    public String getFile_path() {
        return file_path;
    }
}
