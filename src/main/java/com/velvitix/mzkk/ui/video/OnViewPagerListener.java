package com.velvitix.mzkk.ui.video;

import android.view.View;

public interface OnViewPagerListener {

    /**
     * 当页面被选中
     *
     * @param holder
     */
    void onPageSelected(View holder);

    /**
     * 释放了当前页面
     *
     * @param holder
     */
    void onPageRelease(View holder);
}
