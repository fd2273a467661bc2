/*
 * Binds the street feed rows for the fragment. Footer, load-all and advert view types get their
 * own holders. Every other view type becomes a goods row, which uses one of six layouts that all
 * share MylHolder. A goods row shows a street or model header, the time, the goods name and up to
 * nine cover cards. Header, arrow and cover taps are forwarded to the onItemClickListener
 * inherited from BaseStreetRecyclerAdapter, together with mData, width and the view type
 * constants.
 */
package com.velvitix.mzkk.ui.home.push;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.adapter.BaseStreetRecyclerAdapter;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView的适配器
 */
public class StreetRecyclerAdapter extends BaseStreetRecyclerAdapter {

    public StreetRecyclerAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "viewType: " + viewType);
        // Footer and advert types are matched first; any view type they don't match is treated as
        // a goods row below.
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_street_advert_layout, parent, false);
            return new BannerHolder(view);
        }
        // A type matching none of the six image types falls back to item_street_layout, the same
        // as IMAGE_VIEW_TYPE_1.
        int layoutId = R.layout.item_street_layout;
        if (viewType == IMAGE_VIEW_TYPE_1) {
            layoutId = R.layout.item_street_layout;
        } else if (viewType == IMAGE_VIEW_TYPE_2) {
            layoutId = R.layout.item_street_layout2;
        } else if (viewType == IMAGE_VIEW_TYPE_3) {
            layoutId = R.layout.item_street_layout3;
        } else if (viewType == IMAGE_VIEW_TYPE_4) {
            layoutId = R.layout.item_street_layout4;
        } else if (viewType == IMAGE_VIEW_TYPE_5) {
            layoutId = R.layout.item_street_layout5;
        } else if (viewType == IMAGE_VIEW_TYPE_6) {
            layoutId = R.layout.item_street_layout6;
        }

        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new MylHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The load-more footer is hidden at position 0, where no rows come before it, and
            // shown anywhere else.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {

        } else if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bannerAdView.refreshAdvert();
        } else {
            // A position past the end of mData has no goods to bind, so the holder is left as it
            // is.
            if (position >= mData.size()) {
                return;
            }
            final Goods goods = mData.get(position);
            if (goods == null) {
                return;
            }
            MylHolder mylHolder = ((MylHolder) holder);
            //原创|分享
            Street street = goods.getStreet();
            if (street != null) {
                mylHolder.mName.setText(street.getName());

                Image headImage = street.getImage();
                if (headImage != null) {
                    // The avatar is loaded from the path passed through Base64Util.decodeString
                    // and resized to a width-by-width square before the circle crop.
                    // DiskCacheStrategy.RESOURCE caches the transformed image, and the placeholder
                    // shows until it loads.
                    Glide.with(mContext).
                            load(Base64Util.decodeString(headImage.getFile_path())).
                            apply(new RequestOptions().override(width, width)).
                            diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                            placeholder(R.mipmap.fs).circleCrop().into(mylHolder.mHead);


                }
            }
            // 心情|大牌搭配
            Model model = goods.getMote();
            if (model != null) {
                // The model is applied after the street, so when an item has both, the model's
                // name and avatar end up in the header. The head click below prefers the street
                // instead.
                mylHolder.mName.setText(model.getName());

                Image headImage = model.getImage();
                if (headImage != null) {
                    Glide.with(mContext).
                            load(Base64Util.decodeString(headImage.getFile_path())).
                            apply(new RequestOptions().override(width, width)).
                            diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                            placeholder(R.mipmap.fs).circleCrop().into(mylHolder.mHead);

                }
            }
            mylHolder.mTime.setText(goods.getCreate_time());
            mylHolder.mInfo.setText(goods.getGoods_name());
            // The isPush flag shows the goods name line and hides the top spacer, or the reverse
            // when it is false.
            mylHolder.mInfo.setVisibility(Constant.isPush ? View.VISIBLE : View.GONE);
            mylHolder.mMarginTop.setVisibility(Constant.isPush ? View.GONE : View.VISIBLE);
            mylHolder.setImage(goods);
            // Listeners are set again on every bind so that they capture this row's goods and not
            // the one the recycled holder showed before.
            mylHolder.mBtnHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        if (goods.getStreet() != null)
                            onItemClickListener.onItemHeadClick(goods.getStreet());
                        else if (goods.getMote() != null) {
                            onItemClickListener.onItemHeadClick(goods.getMote());
                        }
                    }
                }
            });

            mylHolder.mArrow.setVisibility(View.VISIBLE);
            mylHolder.mArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemArrowClick(goods);
                    }
                }
            });

        }

    }


    /**
     * Holds the header views plus nine card and cover pairs matched by index. findViewById returns
     * null for any id a layout lacks, so list entries may be null and setImage checks each one.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public View mBtnHeadLayout;
        public ImageView mHead;
        public TextView mName;
        public TextView mTime;
        public View mArrow;
        public TextView mInfo;
        public View mMarginTop;

        public View mCountLayout;
        public TextView mTextCount;
        private List<CardView> mCardViewList = new ArrayList<>();
        private List<ImageView> mImageViewList = new ArrayList<>();

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mBtnHeadLayout = itemView.findViewById(R.id.btn_head_layout);
            mHead = itemView.findViewById(R.id.iv_head);
            mName = itemView.findViewById(R.id.tv_name);
            mTime = itemView.findViewById(R.id.tv_time);
            mArrow = itemView.findViewById(R.id.btn_arrow);
            mInfo = itemView.findViewById(R.id.tv_info);
            mMarginTop = itemView.findViewById(R.id.margin_top);

            mCountLayout = itemView.findViewById(R.id.layout_count);
            mTextCount = itemView.findViewById(R.id.tv_count);

            mCardViewList.add(itemView.findViewById(R.id.card_view1));
            mCardViewList.add(itemView.findViewById(R.id.card_view2));
            mCardViewList.add(itemView.findViewById(R.id.card_view3));
            mCardViewList.add(itemView.findViewById(R.id.card_view4));
            mCardViewList.add(itemView.findViewById(R.id.card_view5));
            mCardViewList.add(itemView.findViewById(R.id.card_view6));
            mCardViewList.add(itemView.findViewById(R.id.card_view7));
            mCardViewList.add(itemView.findViewById(R.id.card_view8));
            mCardViewList.add(itemView.findViewById(R.id.card_view9));

            mImageViewList.add(itemView.findViewById(R.id.iv_cover1));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover2));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover3));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover4));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover5));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover6));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover7));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover8));
            mImageViewList.add(itemView.findViewById(R.id.iv_cover9));
        }

        /**
         * Shows one card per image, up to nine, and hides the rest. Each card's click reports its
         * index and the total image count. When there are more than nine images, an overlay on the
         * ninth cover shows how many remain. Without an image list the goods cover is shown alone.
         */
        public void setImage(final Goods goods) {
            List<Image> imageList = goods.getImage();
            if (imageList != null) {
                final int count = imageList.size();
                final int size = mCardViewList.size();
                for (int i = 0; i < size; ++i) {
                    final CardView cardView = mCardViewList.get(i);
                    if (cardView != null) {
                        // A card is visible only when its index is below the image count; e.g.
                        // four images show cards 1 to 4 and hide cards 5 to 9. An empty list hides
                        // all nine.
                        cardView.setVisibility(imageList.size() > i ? View.VISIBLE : View.GONE);

                        if (imageList.size() > i) {
                            ImageView imageView = mImageViewList.get(i);
                            if (imageView != null) {
                                Glide.with(mContext).
                                        load(Base64Util.decodeString(imageList.get(i).getFile_path())).
                                        diskCacheStrategy(DiskCacheStrategy.RESOURCE).
                                        placeholder(R.mipmap.f).into(imageView);
                            }
                        }

                        // The loop index is copied into a final local so each click listener
                        // reports its own card's index.
                        final int position = i;
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(goods, position, count);
                                }
                            }
                        });
                    }
                }
                if (mCountLayout != null) {
                    // With 12 images the overlay is shown over the ninth cover and reads "+ 3".
                    // With nine or fewer it is hidden.
                    mCountLayout.setVisibility(count > 9 ? View.VISIBLE : View.GONE);
                    if (count > 9) {
                        // size the overflow overlay to match the ninth cover once it is laid out
                        final ImageView imageView = mImageViewList.get(8);
                        // The ninth cover's size is known only after layout, so a one-shot global
                        // layout listener copies its measured width and height to the overlay. It
                        // removes itself on the first call. The cast requires the overlay's parent
                        // to be a FrameLayout.
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                int width = imageView.getMeasuredWidth();
                                int height = imageView.getMeasuredHeight();
                                FrameLayout.LayoutParams layoutParams = ((FrameLayout.LayoutParams) (mCountLayout.getLayoutParams()));
                                layoutParams.width = width;
                                layoutParams.height = height;
                                mCountLayout.setLayoutParams(layoutParams);
                            }
                        });
                    }
                    if (mTextCount != null) {
                        mTextCount.setText("+ " + (count - 9));
                    }
                }
            } else {
                // With no image list, the goods_image path is wrapped in a single Image, so only
                // the first card is shown and clicks report position 0 of count 1.
                List<Image> images = new ArrayList<>();
                Image coverImage = new Image(false);
                coverImage.setFile_path(goods.getGoods_image());
                images.add(coverImage);

                final int count = images.size();
                final int size = mCardViewList.size();
                for (int i = 0; i < size; ++i) {
                    final CardView cardView = mCardViewList.get(i);
                    if (cardView != null) {
                        cardView.setVisibility(images.size() > i ? View.VISIBLE : View.GONE);

                        if (images.size() > i) {
                            ImageView imageView = mImageViewList.get(i);
                            if (imageView != null) {
                                Glide.with(mContext).load(Base64Util.decodeString(images.get(i).getFile_path())).diskCacheStrategy(DiskCacheStrategy.RESOURCE).placeholder(R.mipmap.v).into(imageView);
                            }
                        }

                        final int position = i;
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(goods, position, count);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

}
