package com.velvitix.mzkk.ui.widget;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Footer row shown while more pages can be loaded; adapters only toggle its itemView.
 */
public class FootBottomViewHolder extends RecyclerView.ViewHolder {

    public FootBottomViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
