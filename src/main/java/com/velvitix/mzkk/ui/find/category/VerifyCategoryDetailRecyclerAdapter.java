/*
 * Binds goods into a category detail list, using the data list, context, view-type constants and
 * click listener from its base adapter. Only three cell kinds are built here: a load-more footer,
 * an all-loaded footer, and a cover cell with an image count. Every other view type gets the cover
 * cell. Binding returns early for footers, for positions past the data and for null goods.
 */
package com.velvitix.mzkk.ui.find.category;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.ui.adapter.BaseCategoryDetailRecyclerAdapter;
import com.velvitix.mzkk.ui.widget.AutoHeightImageView;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;

public class VerifyCategoryDetailRecyclerAdapter extends BaseCategoryDetailRecyclerAdapter {

    public VerifyCategoryDetailRecyclerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view-type constants come from BaseCategoryDetailRecyclerAdapter.
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_verify_category_detail_layout, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.e("onBindViewHolder", "position=" + position);

        if (holder instanceof FootBottomViewHolder) {
            // The load-more footer is hidden only when it would be the first row.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            return;
        }

        if (holder instanceof LoadAllViewHolder) {
            return;
        }

        // Guards the cover cell against a position beyond mData, which would make get throw.
        if (position >= mData.size()) {
            return;
        }

        Goods goods = mData.get(position);

        if (goods == null) {
            return;
        }

        MylHolder mylHolder = (MylHolder) holder;

        // The count is shown with a "P" suffix, so "12" shows as "12P", and hidden when empty so
        // recycled cells do not keep an old value.
        if (!TextUtils.isEmpty(goods.getImage_count())) {
            mylHolder.mCount.setText(goods.getImage_count() + "P");
            mylHolder.mCount.setVisibility(View.VISIBLE);
        } else {
            mylHolder.mCount.setVisibility(View.GONE);
        }

        // The cover is decoded with Base64Util and loaded without a size override or crop, and the
        // loaded image is cached on disk.
        Glide.with(mContext)
                .load(Base64Util.decodeString(goods.getGoods_image()))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.mipmap.v)
                .into(mylHolder.mCover);

        // The listener is read when the cell is clicked, and the click passes the goods bound at
        // that time.
        mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(goods);
                }
            }
        });
    }

    /**
     * Holds the cover image view and the count text that onBindViewHolder fills.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public AutoHeightImageView mCover;
        public TextView mCount;

        public MylHolder(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mCount = itemView.findViewById(R.id.tv_count);
        }
    }
}
