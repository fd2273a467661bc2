/*
 * Backs a RecyclerView with a list of Goods followed by one footer row. getItemCount adds the
 * footer only when there is data. getItemViewType maps each position to a goods card, an advert
 * card or the footer, and the footer's kind follows the flag set through setLoadMore. setData
 * replaces the list and addData appends a page with range notifications; onCreateViewHolder and
 * onBindViewHolder then inflate and fill the matching holder, and taps on a goods card reach the
 * registered OnItemClickListener with that Goods.
 */
package com.velvitix.mzkk.ui.home.verify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.ImageFlowAdvertView;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.widget.AutoHeightImageView;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class VerifyLastRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, filled only by copying from setData and addData. Positions 0 to size-1 map to
     * it, and position size is the footer.
     */
    private List<Goods> mData = new ArrayList<>();
    private Context mContext;
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder, so each
     * must stay distinct.
     */
    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;
    /**
     * Chooses which footer getItemViewType reports. Set it before setData or addData so the layout
     * pass that follows their notifications picks the right footer.
     */
    private boolean isLoadMore;
    private OnItemClickListener onItemClickListener;

    public VerifyLastRecyclerAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the list. Null or empty input is ignored, so this never clears the adapter. If
     * every incoming item already equals one in mData (containsAll uses Goods.equals), the list
     * stays as it is and no refresh fires.
     */
    public void setData(List<Goods> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (mData.containsAll(list)) return;
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<Goods> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (mData.containsAll(list)) return;
        // Item count before the append, footer included. With 5 goods it is 6; appending 3 makes
        // the size 8 and the count 9, so the inserted range starts at 8-3=5 with length 9-6=3, and
        // the footer moves from 5 to 8. If mData was empty, count is 0 and the range (0, 4) also
        // covers the new footer.
        int count = getItemCount();
        mData.addAll(list);
        notifyItemRangeInserted(mData.size() - list.size(), getItemCount() - count);
        // Rebinds the footer at its new last position so it reflects the current load-more flag.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the slot past the data is a footer. With empty data getItemCount is 0, so this
        // branch is never reached then.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        }
        if (position < mData.size()) {
            Goods goods = mData.get(position);
            // Null entries fall through to the plain goods type.
            if (goods != null && goods.isAdvert()) {
                return GOODS_TYPE_ADVERT;
            }
        }
        return GOODS_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_last_advert_layout, parent, false);
            return new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_verify_last_layout, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The footer sits at position mData.size(), which is at least 1 whenever a footer
            // exists, so it is shown.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {
            // the "all loaded" footer needs no binding
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bannerAdView.refreshAdvert();
        } else {
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                if (goods != null) {
                    MylHolder mylHolder = (MylHolder) holder;
                    Street street = goods.getStreet();
                    if (street != null) {
                        mylHolder.mName.setText(street.getName());
                    }
                    Model mote = goods.getMote();
                    // When a goods has both a street and a model, the model name wins. When it has
                    // neither, the name is cleared.
                    if (mote != null) {
                        mylHolder.mName.setText(mote.getName());
                    } else if (street == null) {
                        mylHolder.mName.setText("");
                    }
                    // A count such as "12" becomes a tab followed by "12P". An empty or null count
                    // gives an empty label, which also clears text left on a recycled holder.
                    String text = TextUtils.isEmpty(goods.getImage_count()) ? "" : "\t" + goods.getImage_count() + "P";
                    mylHolder.mCount.setText(text);
                    // The stored image path goes through Base64Util.decodeString before loading.
                    // RESOURCE keeps only the final decoded image in the disk cache, and the
                    // placeholder shows until the image arrives.
                    Glide.with(mContext)
                            .load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(mylHolder.mCover);
                    // Each bind replaces the listener, so a recycled view always reports the Goods
                    // currently bound to it.
                    mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(goods);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer; an empty list shows nothing, not even a footer.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Goods goods);
    }

    /**
     * Holder for advert rows. bannerAdView is looked up from R.id.view_banner and refreshed on
     * every bind.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public ImageFlowAdvertView bannerAdView;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    /**
     * Holder for a goods card: a name, an image count label and a cover image.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mCount;
        public AutoHeightImageView mCover;

        public MylHolder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mCount = itemView.findViewById(R.id.tv_count);
            mCover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
