/*
 * Turns a list of goods into rows for the hot list, adding one footer row after the goods.
 * getItemViewType maps each position to a goods row, an advert banner or a footer, and isLoadMore
 * picks the footer type. onCreateViewHolder inflates the layout for that type. setData replaces
 * the list and addData appends to it; both ignore input that is null, empty or already fully
 * contained. Clicks on goods rows go to the listener set with setOnItemClickListener, and each row
 * shows its position plus one as its rank.
 */
package com.velvitix.mzkk.ui.home.verify;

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

public class VerifyHotsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds only goods; the footer row is not stored here but added by getItemCount.
     */
    private List<Goods> mData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Chooses which footer type getItemViewType returns. A change shows only when the footer row
     * is next bound or created.
     */
    private boolean isLoadMore;
    private final int GOODS_TYPE_ITEM = 1;//商品item
    private final int GOODS_TYPE_ADVERT = 2;//广告item
    private final int GOODS_TYPE_LOAD_MORE = 3;//底部加载更多view
    private final int GOODS_TYPE_LOAD_All = 4;//底部全部加载完毕view
    private int width = 0;

    public VerifyHotsRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Goods> data) {
        if (data != null && !data.isEmpty()) {
            // containsAll compares with Goods.equals; if every incoming item is already present,
            // nothing changes, so a repeated page is not applied twice.
            if (mData.containsAll(data)) return;
            mData.clear();
            mData.addAll(data);
            // A full reset rebinds every row, the footer included.
            notifyDataSetChanged();
        }
    }

    public void addData(List<Goods> data) {
        if (data != null && !data.isEmpty()) {
            if (mData.containsAll(data)) return;
            // This count includes the footer row. With 10 goods, count is 11.
            int count = getItemCount();
            mData.addAll(data);
            // For example, 10 goods give a count of 11; adding 5 makes 15 goods and 16 rows, so 5
            // rows are inserted from position 10, where the old footer was. From an empty list,
            // adding 5 inserts 6 rows from position 0, because the footer appears too.
            notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - count);
            // The last row is the footer; rebinding it lets a changed isLoadMore take effect.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position from the goods count onward is the footer, for example position 10 with 10
        // goods. An empty list has no footer.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        } else {
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                // Null goods fall through to the plain goods row type.
                if (goods != null && goods.isAdvert()) {//广告
                    return GOODS_TYPE_ADVERT;
                }
            }
        }
        return GOODS_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        }
        if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        }
        if (viewType == GOODS_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_host_advert_layout, parent, false);
            return new BannerHolder(view);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_verify_hots_layout, parent, false);
        return new MylHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            return;
        }
        if (holder instanceof LoadAllViewHolder) {
            return;
        }


        if (holder instanceof BannerHolder) {
            BannerHolder helper = (BannerHolder) holder;
            // Banner rows are numbered too, so adverts share the same running order as goods.
            helper.bannerAdView.setTextOrder((position + 1) + "");

        } else {
            if (position < mData.size()) {
                MylHolder mylHolder = (MylHolder) holder;
                mylHolder.mOrder.setText((position + 1) + "");
                // Positions 0 to 2, shown as ranks 1 to 3, are pink, and all later ranks are dim
                // gray.
                mylHolder.mOrder.setTextColor(mContext.getColor(position > 2 ? R.color.font_dim_gray : R.color.pink));
                Goods goods = mData.get(position);
                if (goods != null) {
                    // The name comes from the model first, then the street. If both are null, the
                    // name is cleared.
                    Model model = goods.getMote();
                    // The model name wins over the street name. A recycled row gets an empty name
                    // when neither is present.
                    if (model != null) {
                        mylHolder.mName.setText(model.getName());
                    } else {
                        Street street = goods.getStreet();
                        if (street != null) {
                            mylHolder.mName.setText(street.getName());
                        } else {
                            mylHolder.mName.setText("");
                        }
                    }
                    String str = "";
                    if (!TextUtils.isEmpty(goods.getImage_count())) {
                        // A count such as "12" shows as two tabs and then "12P". A null or empty
                        // count leaves the text blank, which also clears a recycled row.
                        str = "\t\t" + goods.getImage_count() + "P";
                    }
                    mylHolder.mCount.setText(str);
                    // The stored image string is first passed through Base64Util.decodeString.
                    // Glide caches the final resource on disk and shows the placeholder while it
                    // loads.
                    Glide.with(mContext)
                            .load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.hs)
                            .into(mylHolder.mCover);

                    // A new listener is set on each bind, so a recycled view reports the goods it
                    // shows now and not the goods it showed earlier.
                    mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) onItemClickListener.onItemClick(goods);
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one footer row when there are goods: 10 goods give 11 rows, and no goods give 0.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    /**
     * Keeps the views of a goods row, looked up once when the holder is created.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public TextView mOrder;
        public ImageView mCover;
        public TextView mName;
        public TextView mCount;

        public MylHolder(View itemView) {
            super(itemView);
            mOrder = itemView.findViewById(R.id.tv_order);
            mCover = itemView.findViewById(R.id.iv_cover);
            mName = itemView.findViewById(R.id.tv_name);
            mCount = itemView.findViewById(R.id.tv_count);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(Goods goods);
    }

    /**
     * 中间部分横幅广告
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public BigBannerAdView bannerAdView;//大横幅广告，只用于横幅广告

        public BannerHolder(View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }
}
