/*
 * Shows a title and a body text passed in through the intent extras "title" and "content", and
 * closes when the back control calls onBackView.
 */
package com.velvitix.mzkk.ui.web;

import android.view.View;
import android.widget.TextView;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;

public class TextViewActivity extends BaseActivity {
    private TextView mTitle, mContent;

    @Override
    public void initView() {
        mTitle = findViewById(R.id.tv_title);
        mContent = findViewById(R.id.text_view);
    }

    @Override
    public void initData() {
        // A missing extra gives null, which leaves the TextView empty.
        String title = getIntent().getStringExtra("title");
        mTitle.setText(title);
        String content = getIntent().getStringExtra("content");
        mContent.setText(content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_textview;
    }

    @Override
    public void setListener() {

    }

    /**
     * Ends the activity whichever view triggered the call.
     */
    public void onBackView(View view) {
        finish();
    }
}
