/*
 * Layout that inflates view_footbottom_layout into itself and plays the loading GIF in its
 * iv_loading image through Glide. Each constructor runs the same init, so the view looks the same
 * whether it is built in code or from XML.
 */
package com.velvitix.mzkk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.velvitix.mzkk.R;

public class FootBottomView extends RelativeLayout {
    protected Context mContext;
    protected View parentView;

    public FootBottomView(Context context) {
        super(context);
        init(context);
    }

    public FootBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FootBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        // Passing this as the root attaches the inflated layout as children of this
        // RelativeLayout, and the returned view is this layout itself.
        parentView = LayoutInflater.from(context).inflate(R.layout.view_footbottom_layout, this);
        ImageView iv_loading = parentView.findViewById(R.id.iv_loading);
        // asGif makes Glide decode the resource as an animated GIF, so the image animates instead
        // of showing a still frame.
        Glide.with(context).asGif().load(R.mipmap.loading).into(iv_loading);
    }
}
