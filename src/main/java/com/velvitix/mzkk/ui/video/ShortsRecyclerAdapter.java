/*
 * Adapts a list of Goods into cover-image rows and advert rows, followed by a single footer row
 * that is either a load-more view or an all-loaded view depending on the isLoadMore flag. setData
 * replaces the list and addData appends to it. Both ignore input that is null, empty or already
 * fully contained in the list. Taps on cover rows report the whole list and the row's position to
 * an OnItemClickListener.
 */
package com.velvitix.mzkk.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.ImageAdvertView;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShortsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Goods> mData = new ArrayList<>();
    private Context mContext;
    protected OnItemClickListener onItemClickListener;
    private boolean isLoadMore;

    /**
     * View types for a cover row, an advert row and the two footer variants, which share the
     * position after the last item.
     */
    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;

    public ShortsRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Goods> data) {
        // Skips null or empty input, and input whose elements are all already present by equals,
        // so a repeated page does not reset the list.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mData.containsAll(data)) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<Goods> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mData.containsAll(data)) {
            return;
        }
        // Example: with 10 items the count is 11 (footer included); adding 5 makes mData 15, so 5
        // rows are inserted starting at 15 - 5 = 10, and the count difference 16 - 11 = 5 matches.
        int oldSize = getItemCount();
        mData.addAll(data);
        notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - oldSize);
        // The footer moves to the last position, here 15, and is rebound so it reflects the
        // current isLoadMore.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLoadMore(boolean isLoadMore) {
        // Only stored, with no notify; the footer type follows it on the next getItemViewType
        // call, such as the rebind in addData.
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // The one position past the data is the footer; for example, with 10 items, position 10 is
        // LOAD_MORE while isLoadMore is true, else LOAD_All.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        }

        if (position < mData.size()) {
            Goods goods = mData.get(position);
            // A null entry falls through to the regular item type, and onBindViewHolder then
            // leaves that row unbound.
            if (null != goods && goods.isAdvert()) {
                return GOODS_TYPE_ADVERT;
            }
        }

        return GOODS_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            FootBottomViewHolder footBottomViewHolder = new FootBottomViewHolder(view);
            return footBottomViewHolder;
        }
        if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            LoadAllViewHolder loadAllViewHolder = new LoadAllViewHolder(view);
            return loadAllViewHolder;
        }
        if (viewType == GOODS_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shorts_advert_layout, parent, false);
            BannerHolder bannerHolder = new BannerHolder(view);
            return bannerHolder;
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shorts_layout, parent, false);
        MylHolder mylHolder = new MylHolder(view);
        return mylHolder;
    }

    final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The load-more footer is shown at any position above 0 and hidden at position 0.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {
            // nothing to bind for the "all loaded" footer
        } else if (holder instanceof ShortsRecyclerAdapter.BannerHolder) {
            BannerHolder bannerHolder = (ShortsRecyclerAdapter.BannerHolder) holder;
            bannerHolder.bannerAdView.refreshAdvert();
        } else {
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                if (goods != null) {
                    final MylHolder myHolder = (MylHolder) holder;

                    // Glide shows the placeholder while loading and caches the decoded,
                    // transformed image on disk.
                    Glide.with(mContext).load(goods.getGoods_image())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(myHolder.mCover);

                    myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                // The listener receives the adapter's live list, not a copy,
                                // together with the position captured when the row was bound.
                                onItemClickListener.onItemClick(mData, position);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra position is reserved for the footer, but only when data exists, so an empty
        // list shows no rows at all.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    public interface OnItemClickListener {
        void onItemClick(List<Goods> list, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class MylHolder extends RecyclerView.ViewHolder {
        ImageView mCover;
        TextView mFavor;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mFavor = itemView.findViewById(R.id.tv_favor);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {

        public ImageAdvertView bannerAdView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

}
