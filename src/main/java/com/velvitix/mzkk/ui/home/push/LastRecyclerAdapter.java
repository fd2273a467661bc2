/*
 * Binds the goods list into two kinds of data row plus one trailing footer. A Goods marked as an
 * advert gets an advert view that is refreshed on every bind. Every other row shows a cover, a
 * poster avatar and name, an image count, a time and, in push mode, the goods name. The single
 * position after the data shows a load-more or an all-loaded footer, chosen by the flag the
 * fragment passes to setLoadMore before handing over data. setData replaces the list and addData
 * appends to it; both ignore null, empty or already contained lists. Taps on a row or its head
 * area go to the registered OnItemClickListener.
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
import com.velvitix.mzkk.advert.ImageFlowAdvertView;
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

public class LastRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Holds only data rows; the footer is not stored here but added by getItemCount.
     */
    private List<Goods> mData = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    /**
     * Read by getItemViewType at the footer position; setLoadMore alone redraws nothing, so it has
     * to be called before setData or addData.
     */
    private boolean isLoadMore;

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;

    public LastRecyclerAdapter(Context context) {
        mContext = context;
        // Avatar size: 45dp converted to pixels, used as both sides of the circular head image.
        width = DisplayUtil.dp2px(mContext, 45);
    }

    public void setData(List<Goods> list) {
        if (list != null
                && !list.isEmpty()) {
            // The check relies on Goods equality: when every incoming item is already present, for
            // example the same page delivered twice, nothing changes. An empty list never clears
            // the current data.
            if (mData.containsAll(list)) {
                return;
            }
            mData.clear();
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void addData(List<Goods> list) {
        if (list != null
                && !list.isEmpty()) {
            if (mData.containsAll(list)) {
                return;
            }
            // Worked example: 10 rows give a count of 11; adding 5 makes 15 rows and a count of
            // 16, so 5 items are inserted at position 10. Starting from empty, the count goes from
            // 0 to 6, so 6 items, footer included, are inserted at 0.
            int count = getItemCount();
            mData.addAll(list);
            notifyItemRangeInserted(mData.size() - list.size(), getItemCount() - count);
            // The footer now sits at the last position and is rebound so it reflects the current
            // load-more flag.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    /**
     * 条目类型：封面、广告、加载更多或已全部加载
     */
    @Override
    public int getItemViewType(int position) {
        // 最后一个
        if (position >= mData.size() && mData.size() > 0) {
            // The footer type is decided from isLoadMore when it is asked for: true gives the
            // loading row, false the all-loaded row.
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        }
        // A position inside the list is an advert only when its Goods says so; a null item falls
        // through to a normal row.
        if (position < mData.size()) {
            Goods item = mData.get(position);
            if (item != null && item.isAdvert()) {    // 广告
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
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            // 广告
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_last_advert_layout, parent, false);
            return new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_last_layout, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {

        } else if (holder instanceof BannerHolder) {
            // 广告
            ((BannerHolder) holder).bannerAdView.refreshAdvert();
        } else if (position < mData.size()) {
            Goods item = mData.get(position);
            // A null item returns without touching the holder.
            if (item == null) {
                return;
            }
            MylHolder mylHolder = (MylHolder) holder;
            Image head = null;
            // Name and head come from the street first and are overwritten by the model when both
            // exist; with neither, the name is cleared so a recycled holder does not keep an old
            // name.
            Street street = item.getStreet();
            if (street != null) {
                mylHolder.mName.setText(street.getName());
                head = street.getImage();
            }
            Model model = item.getMote();
            if (model != null) {
                mylHolder.mName.setText(model.getName());
                head = model.getImage();
            } else if (street == null) {
                mylHolder.mName.setText("");
            }
            // Without a head image the pending load is cleared, so a recycled holder does not keep
            // the previous avatar.
            if (head != null) {
                // The stored path is passed through Base64Util.decodeString before loading, then
                // resized to width by width pixels and cropped to a circle.
                Glide.with(mContext)
                        .load(Base64Util.decodeString(head.getFile_path()))
                        .apply(new RequestOptions().override(width, width))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.mipmap.fs)
                        .circleCrop()
                        .into(mylHolder.mHead);
            } else {
                Glide.with(mContext).clear(mylHolder.mHead);
            }
            // For example an image count of "12" shows as a tab followed by "12P"; an empty or
            // null count shows nothing.
            String countText = TextUtils.isEmpty(item.getImage_count()) ? "" : "\t" + item.getImage_count() + "P";
            mylHolder.mCount.setText(countText);
            mylHolder.mTime.setText(item.getCreate_time());
            mylHolder.mInfo.setText(item.getGoods_name());
            // Constant.isPush chooses between showing the goods name and showing a top spacer in
            // its place.
            mylHolder.mInfo.setVisibility(Constant.isPush ? View.VISIBLE : View.GONE);
            mylHolder.mMarginTop.setVisibility(Constant.isPush ? View.GONE : View.VISIBLE);

            Glide.with(mContext)
                    .load(Base64Util.decodeString(item.getGoods_image()))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.v)
                    .into(mylHolder.mCover);
            // Listeners are set on every bind so a recycled holder reports the item it now shows;
            // the head tap passes the model, which may be null, and the fragment checks for that.
            mylHolder.mBtnHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemHeadClick(item.getMote());
                    }
                }
            });
            mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
        }
    }

    /**
     * 有数据时在末尾多出一个加载条
     */
    @Override
    public int getItemCount() {
        // For example 10 rows give 11 positions, the last one being the footer; no rows give 0, so
        // an empty list shows no footer.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    private int width = 0;

    /////////////////////////////////封面对象////////////////////////////////////
    public class MylHolder extends RecyclerView.ViewHolder {
        public View mBtnHeadLayout;
        public ImageView mHead;
        public TextView mName;
        public TextView mCount;
        public TextView mTime;
        public TextView mInfo;
        public View mMarginTop;
        public AutoHeightImageView mCover;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mBtnHeadLayout = itemView.findViewById(R.id.btn_head_layout);
            mHead = itemView.findViewById(R.id.iv_head);
            mName = itemView.findViewById(R.id.tv_name);
            mCount = itemView.findViewById(R.id.tv_count);
            mTime = itemView.findViewById(R.id.tv_time);
            mInfo = itemView.findViewById(R.id.tv_info);
            mMarginTop = itemView.findViewById(R.id.margin_top);
            mCover = itemView.findViewById(R.id.iv_cover);
        }
    }

    /////////////////////////////////广告对象////////////////////////////////////
    public class BannerHolder extends RecyclerView.ViewHolder {
        public ImageFlowAdvertView bannerAdView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    /////////////////////////////////view点击事件////////////////////////////////////
    public interface OnItemClickListener {
        void onItemClick(Goods goods);

        /**
         * Called with the row's model when its head area is tapped; the argument may be null.
         */
        void onItemHeadClick(Model model);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
