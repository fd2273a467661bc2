/*
 * Binds goods rows, advert banners and one trailing footer row for HotsFragment's ranked list. The
 * goods and adverts live in mData. The footer is not stored; it is an extra position after them
 * that shows loading-more or all-loaded depending on the flag from setLoadMore. setData replaces
 * the contents and addData appends a page. Both ignore input that is empty or already fully
 * contained in the list. Every row shows its one-based position as a rank, and clicking a goods
 * row hands its Goods to the registered OnItemClickListener.
 */
package com.velvitix.mzkk.ui.home.push;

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
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.BigBannerAdView;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class HotsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds goods and advert entries only. The footer is derived from its size in getItemCount and
     * getItemViewType.
     */
    private List<Goods> mData = new ArrayList<>();
    private Context mContext;
    /**
     * The four view types: goods row, advert banner, loading-more footer and all-loaded footer.
     */
    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;
    private int width = 0;
    /**
     * Chooses which footer is shown. Setting it notifies nothing, so the footer changes only when
     * setData or addData next redraws it.
     */
    private boolean isLoadMore;

    public HotsRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Goods> data) {

        if (data == null || data.isEmpty())
            return;
        // containsAll compares with Goods.equals. A page already fully in the list, such as one
        // delivered a second time, leaves the list and the footer untouched.
        if (mData.containsAll(data))
            return;
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<Goods> data) {

        if (data == null || data.isEmpty())
            return;
        if (mData.containsAll(data))
            return;
        // count includes the footer. Example: 20 goods give 21 rows. Appending 20 inserts 20 rows
        // starting at position 20, where the footer was, and moves the footer to 40.
        int count = getItemCount();
        mData.addAll(data);
        notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - count);
        // Rebinds the footer at its new last position so it picks up the current isLoadMore state.
        notifyItemChanged(getItemCount() - 1);

    }

    public void setLoadMore(boolean loadMore) {
        isLoadMore = loadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 goods, positions 0 to 19 are entries and position 20 is the footer. An empty
        // list has no footer position at all.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        } else if (position < mData.size()) {
            Goods goods = mData.get(position);
            if (goods != null && goods.isAdvert()) {
                return GOODS_TYPE_ADVERT;
            }
        }
        return GOODS_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(itemView);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(itemView);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_host_advert_layout, parent, false);
            return new BannerHolder(itemView);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hots_layout, parent, false);
            return new MylHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The footer is hidden when it would be the only row, at position 0.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {
            // the "all loaded" footer has nothing to bind
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bannerAdView.setTextOrder("" + (position + 1));
        } else {
            if (position < mData.size()) {
                MylHolder mylHolder = (MylHolder) holder;

                Goods goods = mData.get(position);
                mylHolder.mOrder.setText("" + (position + 1));
                // Ranks 1 to 3, positions 0 to 2, are coloured pink and the rest dim gray. Advert
                // rows also take up a rank number.
                mylHolder.mOrder.setTextColor(mContext.getColor(position <= 2 ? R.color.pink : R.color.font_dim_gray));

                if (goods != null) {
                    String imageCount = "";
                    // A non-empty count such as "12" becomes four tabs followed by "12P", which is
                    // appended to the name.
                    if (!TextUtils.isEmpty(goods.getImage_count()))
                        imageCount = "\t\t\t\t" + goods.getImage_count() + "P";
                    // The name comes from the attached Model if there is one, otherwise from the
                    // Street, otherwise it is left blank.
                    if (goods.getMote() != null) {
                        Model mote = goods.getMote();
                        mylHolder.mName.setText(mote.getName() + imageCount);
                    } else {
                        Street street = goods.getStreet();
                        if (street != null) {
                            mylHolder.mName.setText(street.getName() + imageCount);
                        } else {
                            mylHolder.mName.setText("");
                        }
                    }

                    mylHolder.mInfo.setText(goods.getGoods_name());
                    // The stored image string is passed through Base64Util.decodeString and the
                    // result is loaded by Glide. Only the decoded resource is disk-cached, and a
                    // placeholder shows until it arrives.
                    Glide.with(mContext).load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.hs)
                            .into(mylHolder.mCover);

                    // The listener is set again on every bind so a recycled view reports the goods
                    // at its current position.
                    mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
        // One extra row is added for the footer, but only when there is data. For example, 20
        // goods give 21 rows and 0 goods give 0 rows.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    public class MylHolder extends RecyclerView.ViewHolder {
        public TextView mOrder;
        public ImageView mCover;
        public TextView mInfo;
        public TextView mName;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mOrder = itemView.findViewById(R.id.tv_order);
            mCover = itemView.findViewById(R.id.iv_cover);
            mInfo = itemView.findViewById(R.id.tv_info);
            mName = itemView.findViewById(R.id.tv_name);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        public BigBannerAdView bannerAdView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(Goods goods);
    }
}
