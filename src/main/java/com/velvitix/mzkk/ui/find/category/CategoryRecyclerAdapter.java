/*
 * Shows categories as cover, title, info and count cells, with ad banner cells mixed in and one
 * footer row after the data. The items live in mData, and the footer is one extra position
 * whenever mData has items. Its type is a load-more row or an all-loaded row, chosen by isLoadMore
 * when the view type is asked for. setLoadMore only stores the flag, so it must be called before
 * setData or addData for the rebound footer to show it. Clicks on normal cells go to the
 * OnItemClickListener.
 */
package com.velvitix.mzkk.ui.find.category;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.BannerAdView;
import com.velvitix.mzkk.bean.CategoryInfo;
import com.velvitix.mzkk.bean.ImageInfo;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;
import com.velvitix.mzkk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CategoryInfo> mData;
    private Context mContext;
    private int width = 0;
    private boolean isLoadMore;
    private final int CATEGORY_TYPE_ITEM = 1; //普通item
    private final int CATEGORY_TYPE_ADVERT = 2; //广告item
    private final int CATEGORY_TYPE_LOAD_MORE = 3; //加载更多item
    private final int CATEGORY_TYPE_LOAD_All = 4; //全部加载完item
    private OnItemClickListener onItemClickListener;

    public CategoryRecyclerAdapter(Context context) {
        mData = new ArrayList<>();
        mContext = context;
        // Side of a square cover for four columns with five 20dp gaps; on a 1080px screen where
        // 20dp is 60px, (1080 - 300) / 4 = 195. The cast means the context must be an Activity.
        width = (DisplayUtil.getWindowsWidth((Activity) mContext) - DisplayUtil.dp2px(mContext, 20) * 5) / 4;
    }

    public void setData(List<CategoryInfo> data) {
        if (data != null && !data.isEmpty()) {
            // The list is replaced only when some incoming item is not already held, judged by
            // CategoryInfo.equals; passing the same items again changes nothing.
            boolean diff = !mData.containsAll(data);
            if (diff) {
                mData.clear();
                mData.addAll(data);
                notifyDataSetChanged();
            }
        }
    }

    public void addData(List<CategoryInfo> data) {
        if (data != null && !data.isEmpty()) {
            boolean diff = !mData.containsAll(data);
            if (diff) {
                // The count includes the footer: with 10 items it is 11, and adding 5 inserts 5
                // rows from position 10. From empty, 5 items insert 6 rows from 0, the footer
                // included.
                int count = getItemCount();
                mData.addAll(data);
                notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - count);
                // Rebinds the footer at its new last position so it follows the current
                // isLoadMore.
                notifyItemChanged(getItemCount() - 1);
            }
        }
    }

    public void setLoadMore(boolean loadMore) {
        this.isLoadMore = loadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the data are the footer. When mData is empty the item count is 0, so this
        // branch is never reached then.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? CATEGORY_TYPE_LOAD_MORE : CATEGORY_TYPE_LOAD_All;
        } else {
            CategoryInfo categoryInfo = mData.get(position);
            // Ad items get the banner type; a null item gets the normal type and is left unbound
            // in onBindViewHolder.
            if (categoryInfo != null && categoryInfo.isAdvert()) {
                return CATEGORY_TYPE_ADVERT;
            } else {
                return CATEGORY_TYPE_ITEM;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CATEGORY_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == CATEGORY_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == CATEGORY_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_category_advert_layout, parent, false);
            return new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_category_layout, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The footer is hidden only when it would be the first row.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            return;
        }

        if (holder instanceof LoadAllViewHolder) {
            return;
        }

        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bannerAdView.refreshAd();
            return;
        }

        CategoryInfo categoryInfo = mData.get(position);

        if (categoryInfo == null) {
            return;
        }

        MylHolder mylHolder = (MylHolder) holder;
        mylHolder.mTitle.setText(categoryInfo.getName());
        mylHolder.mInfo.setText(categoryInfo.getInfo());
        // Visibility is set in both branches, so a recycled cell never keeps a count from an
        // earlier item.
        if (!TextUtils.isEmpty(categoryInfo.getAlbumNum())) {
            mylHolder.mCount.setText(categoryInfo.getAlbumNum());
            mylHolder.mCount.setVisibility(View.VISIBLE);
        } else {
            mylHolder.mCount.setVisibility(View.GONE);
        }

        ImageInfo cover = categoryInfo.getImage();
        if (cover != null) {
            // The cover path is decoded with Base64Util, sized to width by width, cropped to a
            // circle, and the transformed image is cached on disk.
            Glide.with(mContext)
                    .load(Base64Util.decodeString(cover.getFile_path())).apply(new RequestOptions().override(width, width))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.fs)
                    .circleCrop()
                    .into(mylHolder.mCover);
        }

        // The listener is read at click time, so one set after binding still gets the click.
        mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(categoryInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, and no footer at all when there is no data.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        public BannerAdView bannerAdView;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    public class MylHolder extends RecyclerView.ViewHolder {
        public ImageView mCover;
        public TextView mTitle;
        public TextView mInfo;
        public TextView mCount;

        public MylHolder(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mTitle = itemView.findViewById(R.id.tv_title);
            mInfo = itemView.findViewById(R.id.tv_info);
            mCount = itemView.findViewById(R.id.tv_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryInfo categoryInfo);
    }
}
