/*
 * Binds a list of Goods to full-screen pages: video pages, advert pages, and one trailing footer
 * whose type depends on the load-more flag. The footer sits at index mData.size() and exists only
 * when the list is non-empty. setData replaces the list and addData appends a page, and both
 * ignore input whose items are all already present. Taps on a page's favor and head views are
 * reported through OnItemChildClickListener, and favor state is flipped on the Goods object
 * itself.
 */
package com.velvitix.mzkk.ui.video;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.ImageBigAdvertView;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;
import com.velvitix.mzkk.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ShortsVideoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Never null: it is created in the constructor and afterwards only cleared or added to.
     */
    private List<Goods> mData;
    private OnItemChildClickListener onItemChildClickListener;

    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;

    public ShortsVideoRecyclerAdapter(Context context) {
        this.mData = new ArrayList<>();
        this.mContext = context;
    }

    public void setData(List<Goods> data) {
        // Null or empty input leaves the current list unchanged, so an empty page never clears the
        // feed.
        if (data == null || data.isEmpty()) {
            return;
        }
        // containsAll relies on Goods equality; input that is a subset of what is shown is
        // ignored, whatever its order.
        if (mData.containsAll(data)) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Skipped only when all items are already present; a partly duplicate batch is appended whole.
     * count includes the footer: with 10 goods, getItemCount is 11, so count is 11.
     */
    public void addData(List<Goods> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mData.containsAll(data)) {
            return;
        }
        int count = getItemCount();
        mData.addAll(data);
        // The inserted range starts at the old goods count, where the footer was. With 10 goods
        // and 5 new ones, start is 10 and the count is 16 - 11 = 5; the footer moves to 15 and the
        // next call rebinds it. Starting from an empty list, count is 0, so the range also covers
        // the new footer.
        notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - count);
        notifyItemChanged(getItemCount() - 1);
    }

    public Goods getGoods(int position) {
        // Returns null for footer or out-of-range positions, including -1, so callers can pass raw
        // layout positions.
        if (mData == null || mData.isEmpty()) {
            return null;
        }
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    private boolean isLoadMore;

    @Override
    public int getItemViewType(int position) {
        // On a non-empty list, any index at or past the goods count is the footer, and its type
        // follows isLoadMore at the moment the type is requested.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        } else {
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                // A null Goods falls through to the video type.
                if (goods != null && goods.isAdvert()) {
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
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shorts_video_advert_layout, parent, false);
            return new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_shorts_video_layout, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {
            // nothing to bind for the "all loaded" footer
        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bannerAdView.refreshAdvert();
        } else {
            // Guarded because positions without goods default to the video type; a null Goods
            // leaves the holder as it was last bound.
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                if (goods != null) {
                    MylHolder myHolder = (MylHolder) holder;
                    // getGoods_name must be non-null. Each "&quot;" becomes "#".
                    String desc = goods.getGoods_name().replaceAll("&quot;", "#");
                    myHolder.mDesc.setText(desc);
                    if (!TextUtils.isEmpty(goods.getCreate_time())) {
                        // create_time is parsed with this pattern into a timestamp, which DateUtil
                        // then formats for display.
                        myHolder.mTime.setText(DateUtil.convertTimeToFormat(DateUtil.dateToTimeStamp(goods.getCreate_time(), "yyyy-MM-dd HH:mm:ss")));
                    } else {
                        myHolder.mTime.setText("");
                    }
                    // The stored video field goes through Base64Util before it is parsed as a URI.
                    String videoUrl = Base64Util.decodeString(goods.getGoods_video());
                    myHolder.mVideoView.setVideoURI(Uri.parse(videoUrl));

                    // Caches the transformed image on disk; the placeholder shows until the image
                    // loads.
                    Glide.with(mContext)
                            .load(goods.getGoods_image())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(myHolder.mCover);

                    // The icon reflects the stored favor state each time the page is bound.
                    myHolder.mImageFavor.setImageResource(goods.isFavor() ? R.mipmap.favor_pre : R.mipmap.favor);
                    myHolder.mFavor.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The Goods object itself is flipped, so the new state survives
                            // rebinding; only turning favor on plays the animation.
                            if (goods.isFavor()) {
                                goods.setFavor(false);
                                myHolder.mImageFavor.setImageResource(R.mipmap.favor);
                                if (onItemChildClickListener != null) {
                                    onItemChildClickListener.onVideoFavor(goods.getGoods_id(), false);
                                }
                            } else {
                                goods.setFavor(true);
                                myHolder.mImageFavor.setImageResource(R.mipmap.favor_pre);
                                if (onItemChildClickListener != null) {
                                    onItemChildClickListener.onVideoFavor(goods.getGoods_id(), true);
                                }
                                myHolder.mImageFavor.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.favor_anim));
                            }
                        }
                    });
                    myHolder.mHead.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemChildClickListener != null) {
                                // Passes the whole list and the position captured when this page
                                // was bound.
                                onItemChildClickListener.onItemChildClick(mData, position);
                            }
                        }
                    });
                    myHolder.mComment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, and none when the list is empty: 10 goods give 11, and 0
        // goods give 0.
        return mData.size() > 0 ? mData.size()+1 : 0;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.onItemChildClickListener = onItemChildClickListener;
    }

    /**
     * Holds a video page's views; the activity's play and release code also looks up video_view,
     * iv_cover and iv_play by id.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        View mItemLayout;
        VideoView mVideoView;
        ImageView mCover;// 封面
        View mHead;
        ImageView mPlay;// 播放按钮
        TextView mDesc; // 内容
        TextView mTime; // 时间
        View mFavor;
        ImageView mImageFavor;
        TextView mTextFavor;
        TextView mComment; // 评论

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mItemLayout = itemView.findViewById(R.id.item_layout);
            mVideoView = itemView.findViewById(R.id.video_view);
            mCover = itemView.findViewById(R.id.iv_cover);
            mHead = itemView.findViewById(R.id.btn_head);
            mPlay = itemView.findViewById(R.id.iv_play);
            mDesc = itemView.findViewById(R.id.tv_desc);
            mTime = itemView.findViewById(R.id.tv_time);
            mFavor = itemView.findViewById(R.id.favor_layout);
            mTextFavor = itemView.findViewById(R.id.tv_favor);
            mImageFavor = itemView.findViewById(R.id.iv_favor);
            mComment = itemView.findViewById(R.id.tv_comment);
        }
    }

    /**
     * Holds the advert view, whose advert is refreshed on each bind.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public ImageBigAdvertView bannerAdView;

        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    /**
     * Callbacks for taps inside a video page; the adapter checks for null before each call, so
     * setting a listener is optional.
     */
    public interface OnItemChildClickListener {

        void onItemChildClick(List<Goods> data, int position);

        void onVideoFavor(String goodsId, boolean favor);
    }
}
