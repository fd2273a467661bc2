/*
 * Creates and binds the cells of the goods grid: a load-more footer, an end-of-list marker, an
 * advert banner and, for every other view type, a goods cell. The view type constants, mData,
 * mContext and onItemClickListener come from BaseCategoryDetailRecyclerAdapter. A goods cell shows
 * either the name or a top spacer depending on Constant.isPush, plus the creation time and an
 * image count. Its cover is loaded with Glide from a Base64Util-decoded string, and a tap hands
 * the Goods to the click listener.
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
import com.velvitix.mzkk.advert.ImageFlowAdvertView;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.ui.adapter.BaseCategoryDetailRecyclerAdapter;
import com.velvitix.mzkk.ui.widget.AutoHeightImageView;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;

public class CategoryDetailRecyclerAdapter extends BaseCategoryDetailRecyclerAdapter {

    public CategoryDetailRecyclerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Footer, end marker and advert each get their own layout and holder; any other view type
        // becomes a goods cell.
        if (viewType == GOODS_TYPE_LOAD_MORE) {     // 底部视图
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {         // 结束视图
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if(viewType == GOODS_TYPE_ADVERT){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_last_advert_layout, parent, false);
            return new BannerHolder(view);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_category_detail_layout, parent, false);
        return new MylHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.e("onBindViewHolder", "position="+position);
        if (holder instanceof FootBottomViewHolder) {
            // The footer hides when it sits at position 0, meaning no goods precede it, as with an
            // empty first page.
            holder.itemView.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        } else if (holder instanceof LoadAllViewHolder) {

        } else if(holder instanceof BannerHolder){
            ((BannerHolder)holder).bannerAdView.refreshAdvert();
        }  else {
            // Positions at or past mData.size() are left unbound, so mData.get cannot throw
            // IndexOutOfBoundsException.
            if (position >= mData.size()) {
                return;
            }

            Goods info = mData.get(position);
            // A null entry in the list is skipped without binding.
            if (info == null) {
                return;
            }

            MylHolder mylHolder = (MylHolder) holder;

            mylHolder.mInfo.setText(info.getGoods_name());
            // Exactly one of the name and the top spacer is visible, chosen by Constant.isPush.
            mylHolder.mInfo.setVisibility(Constant.isPush ? View.VISIBLE : View.GONE);
            mylHolder.mMarginTop.setVisibility(Constant.isPush ? View.GONE : View.VISIBLE);
            mylHolder.mTime.setText(info.getCreate_time());
            // A count such as "12" shows as "12P"; a null or empty count hides the badge.
            if (!TextUtils.isEmpty(info.getImage_count())) {
                mylHolder.mCount.setText(info.getImage_count() + "P");
                mylHolder.mCount.setVisibility(View.VISIBLE);
            } else {
                mylHolder.mCount.setVisibility(View.GONE);
            }

            // The stored image string is decoded with Base64Util before loading. The RESOURCE
            // strategy caches the final transformed image on disk, and the placeholder shows until
            // that image arrives.
            Glide.with(mContext)
                    .load(Base64Util.decodeString(info.getGoods_image()))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.v)
                    .into(mylHolder.mCover);

            // The listener is set on every bind with the Goods captured for this position, so a
            // recycled cell reports its current item.
            mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(info);
                    }
                }
            });
        }
    }

    /**
     * Views of a goods cell, looked up once in item_category_detail_layout and filled in
     * onBindViewHolder.
     */
    public class MylHolder extends RecyclerView.ViewHolder {

        public AutoHeightImageView mCover;
        public TextView mInfo;
        public View mMarginTop;
        public TextView mTime;
        public TextView mCount;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mInfo = itemView.findViewById(R.id.tv_info);
            mMarginTop = itemView.findViewById(R.id.margin_top);
            mTime = itemView.findViewById(R.id.tv_time);
            mCount = itemView.findViewById(R.id.tv_count);

        }
    }

    /**
     * Holds the advert view, which is told to refreshAdvert on every bind.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {

        public ImageFlowAdvertView bannerAdView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

}
