package com.velvitix.mzkk.ui.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Footer row shown once every page has been loaded; it binds nothing.
 */
public class LoadAllViewHolder extends RecyclerView.ViewHolder {

    public LoadAllViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
