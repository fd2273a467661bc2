/*
 * Shows a fixed version string and opens TextViewActivity with the title and text for either of
 * two about topics; the back handler just finishes the screen.
 */
package com.velvitix.mzkk.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.ui.web.TextViewActivity;

public class AboutActivity extends BaseActivity {

    private TextView mTextVersion;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        mTextVersion = findViewById(R.id.text_version);
    }

    @Override
    public void initData() {
        // The version text is a literal here, not read from the package info, so it must be edited
        // by hand.
        mTextVersion.setText("V\t1.0.0");
    }

    @Override
    public void setListener() {

    }

    /**
     * Public methods taking a View follow the signature Android uses for click handlers named in a
     * layout.
     */
    public void onBackView(View view) {
        finish();
    }

    public void onAboutSView(View view) {
        // TextViewActivity receives its heading in the "title" extra and its body in the "content"
        // extra, both from string resources.
        Intent intent = new Intent(this, TextViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.text_about_s));
        intent.putExtra("content", getString(R.string.text_about_s_tips));
        startActivity(intent);
    }
    public void onAboutIView(View view) {
        Intent intent = new Intent(this, TextViewActivity.class);
        intent.putExtra("title", getResources().getString(R.string.text_about_i));
        intent.putExtra("content", getString(R.string.text_about_i_tips));
        startActivity(intent);
    }

}
