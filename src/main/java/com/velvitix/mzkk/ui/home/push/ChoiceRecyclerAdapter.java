/*
 * Adapter for the recommendation list: it holds the goods and adds one footer row after them
 * whenever the list is non-empty. Each position maps to a view type: a goods card, an advert
 * banner for goods flagged as adverts, or a footer showing either "loading more" or "all loaded"
 * according to a flag the fragment sets before each update. setData replaces the list and addData
 * appends with range notifications; both skip input that is already fully present. Card taps are
 * forwarded to the single listener the fragment registers.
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
import com.bumptech.glide.request.RequestOptions;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.ImageBannerAdView;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.widget.AutoHeightImageView;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;
import com.velvitix.mzkk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推薦
 */

public class ChoiceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds goods rows only; the footer is never stored here and is added by getItemCount.
     */
    private List<Goods> mData = new ArrayList<>();
    private Context mContext;
    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;
    /**
     * Chooses which footer type the last position gets; it is read only in getItemViewType, so it
     * takes effect the next time that row is rebound.
     */
    private boolean isLoadMore;
    /**
     * Pixel size passed to Glide's override for the round head image, converted once from 45dp.
     */
    private int width = 0;

    public ChoiceRecyclerAdapter(Context context) {
        mContext = context;
        width = DisplayUtil.dp2px(mContext, 45);
    }

    /**
     * Implemented by the fragment; every callback receives the goods or model of the row that was
     * tapped.
     */
    public interface OnItemClickListener {
        void onItemHeadClick(Model model);

        void onItemClick(Goods goods);

        void onItemArrowClick(Goods goods);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Null or empty input is ignored, so a refresh that returns nothing leaves the old rows in
     * place. If every incoming goods already equals one in mData, nothing changes; otherwise the
     * list is replaced and fully redrawn.
     */
    public void setData(List<Goods> data) {
        if (data != null && !data.isEmpty()) {
            // 原始数据已经有数据，返回数据中有全包含原始数据，不处理
            if (mData.containsAll(data)) {
                return;
            }
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Uses the same skip rules as setData. count includes the footer: with 10 goods (count 11),
     * adding 5 inserts at position 15 minus 5, which is 10, with a length of 16 minus 11, which is
     * 5. The last position, 15, is the footer, and rebinding it picks up the current load-more
     * flag. From an empty list count is 0, so the inserted range also covers the new footer.
     */
    public void addData(List<Goods> data) {
        if (data != null && !data.isEmpty()) {
            // 原始数据已经有数据，返回数据中有全包含原始数据，不处理
            if (mData.containsAll(data)) {
                return;
            }
            int count = getItemCount();
            mData.addAll(data);
            notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - count);
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the goods is the footer, which exists only when there are goods; with
        // 3 goods, position 3 is the footer. Goods with isAdvert true become banners, and
        // everything else, null entries included, is a regular card.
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
        // Each view type gets its own layout and holder class, and onBindViewHolder tells them
        // apart with instanceof checks.
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            // load more
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            // load all
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            // advert
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_choice_advert_layout, parent, false);
            return new BannerHolder(view);
        } else {
            // item
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_choice_layout, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The name and head image come from the street first and the mote overrides both when
        // present; with neither, the name is cleared.
        if (holder instanceof MylHolder) {
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                if (goods != null) {
                    MylHolder myHolder = (MylHolder) holder;
                    Image image = null;
                    Street street = goods.getStreet();
                    if (street != null) {
                        myHolder.mName.setText(street.getName());
                        image = street.getImage();
                    }
                    Model model = goods.getMote();
                    if (model != null) {
                        myHolder.mName.setText(model.getName());
                        image = model.getImage();
                    } else if (street == null) {
                        myHolder.mName.setText("");
                    }
                    if (image != null) {
                        Glide.with(mContext)
                                .load(Base64Util.decodeString(image.getFile_path()))
                                .apply(new RequestOptions().override(width, width))
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(R.mipmap.fs)
                                .circleCrop()
                                .into(myHolder.mHead);
                    } else {
                        // A recycled holder may still show an image from an earlier row, so the
                        // head is cleared when this goods has no image.
                        Glide.with(mContext).clear(myHolder.mHead);
                    }

                    // A non-empty image count adds three tabs and "12P" after the create time when
                    // the count is "12"; with no count only the time is shown.
                    String num = TextUtils.isEmpty(goods.getImage_count()) ? "" : "\t\t\t" + goods.getImage_count() + "P";
                    myHolder.mTime.setText(goods.getCreate_time() + num);
                    myHolder.mInfo.setText(goods.getGoods_name());

                    // Constant.isPush decides whether the goods name is shown, and the top margin
                    // view is shown exactly when the name is hidden.
                    myHolder.mInfo.setVisibility(Constant.isPush ? View.VISIBLE : View.GONE);
                    myHolder.mMarginTop.setVisibility(Constant.isPush ? View.GONE : View.VISIBLE);

                    Glide.with(mContext)
                            .load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(myHolder.mCover);

                    // Listeners are set again on every bind and capture this row's goods, so a
                    // recycled holder reports the goods last bound to it. The head listener passes
                    // goods.getMote(), which may be null.
                    myHolder.mBtnHeadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemHeadClick(goods.getMote());
                            }
                        }
                    });

                    myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(goods);
                            }
                        }
                    });

                    myHolder.mArrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemArrowClick(goods);
                            }

                        }
                    });
                }
            }
        } else if (holder instanceof FootBottomViewHolder) {
            // Only the loading-more footer changes anything on bind; the all-loaded footer needs
            // no data.
            holder.itemView.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
        } else if (holder instanceof LoadAllViewHolder) {

        } else if (holder instanceof BannerHolder) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            // refreshAdvert runs on every bind of a banner row, including when a recycled holder
            // is rebound.
            bannerHolder.bannerAdView.refreshAdvert();
        }
    }

    @Override
    public int getItemCount() {
        // Goods plus one footer, or 0 when empty so that an empty list shows no footer; 20 goods
        // give 21 rows.
        return (mData.size() > 0 ? mData.size() + 1 : 0);
    }

    /**
     * Holds the views of one goods card, found once when the holder is created.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public View mBtnHeadLayout;
        public ImageView mHead;
        public TextView mName;
        public TextView mTime;
        public View mArrow;
        public AutoHeightImageView mCover;
        public TextView mInfo;
        public View mMarginTop;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mBtnHeadLayout = itemView.findViewById(R.id.btn_head_layout);
            mHead = itemView.findViewById(R.id.iv_head);
            mName = itemView.findViewById(R.id.tv_name);
            mTime = itemView.findViewById(R.id.tv_time);
            mArrow = itemView.findViewById(R.id.btn_arrow);
            mInfo = itemView.findViewById(R.id.tv_info);
            mMarginTop = itemView.findViewById(R.id.margin_top);
            mCover = itemView.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Holds the banner view of an advert row.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public ImageBannerAdView bannerAdView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }
}
