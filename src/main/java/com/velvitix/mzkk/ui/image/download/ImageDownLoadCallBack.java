/*
 * Callback pair reporting whether an image download succeeded or failed.
 */
package com.velvitix.mzkk.ui.image.download;

public interface ImageDownLoadCallBack {
    void onDownLoadSuccess();
    void onDownLoadFailed();
}
