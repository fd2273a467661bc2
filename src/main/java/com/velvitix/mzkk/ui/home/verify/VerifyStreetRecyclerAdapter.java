/*
 * Supplies view creation and binding for a street-style goods list on top of
 * BaseStreetRecyclerAdapter, which provides the data list, context, view type ids and click
 * listener. onCreateViewHolder picks a footer, an advert or one of six goods card layouts by view
 * type, and onBindViewHolder fills a goods card with a name, a creation time and images. MylHolder
 * keeps nine card and image slots by index. setImage shows one slot per image up to nine, loads
 * each with Glide, and puts a "+N" counter over the ninth slot when there are more. Head taps
 * report the street or model, and image taps report the goods with the tapped index and total
 * count.
 */
package com.velvitix.mzkk.ui.home.verify;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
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

public class VerifyStreetRecyclerAdapter extends BaseStreetRecyclerAdapter {

    public VerifyStreetRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "viewType: " + viewType);
        // Footer and advert types are checked before the image types; the advert uses this
        // adapter's street advert layout.
        if (viewType == GOODS_TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(view);
        } else if (viewType == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        } else if (viewType == GOODS_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_street_advert_layout, parent, false);
            return new BannerHolder(view);
        } else {
            // Defaults to the first layout, so an unmatched type still inflates a goods card.
            int layoutId = R.layout.item_verify_street_layout;
            if (viewType == IMAGE_VIEW_TYPE_1) {
                layoutId = R.layout.item_verify_street_layout;
            } else if (viewType == IMAGE_VIEW_TYPE_2) {
                layoutId = R.layout.item_verify_street_layout2;
            } else if (viewType == IMAGE_VIEW_TYPE_3) {
                layoutId = R.layout.item_verify_street_layout3;
            } else if (viewType == IMAGE_VIEW_TYPE_4) {
                layoutId = R.layout.item_verify_street_layout4;
            } else if (viewType == IMAGE_VIEW_TYPE_5) {
                layoutId = R.layout.item_verify_street_layout5;
            } else if (viewType == IMAGE_VIEW_TYPE_6) {
                layoutId = R.layout.item_verify_street_layout6;
            }
            View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            return new MylHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // Hides the footer only at position 0.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {
            // the "all loaded" footer needs no binding
        } else if (holder instanceof BaseStreetRecyclerAdapter.BannerHolder) {
            ((BaseStreetRecyclerAdapter.BannerHolder) holder).bannerAdView.refreshAdvert();
        } else {
            if (position < mData.size()) {
                Goods goods = mData.get(position);
                if (goods != null) {
                    MylHolder mylHolder = (MylHolder) holder;
                    // The model name overrides the street name, and an entry with neither clears
                    // any label left by a recycled holder.
                    Street street = goods.getStreet();
                    if (street != null) {
                        mylHolder.mName.setText(street.getName());
                    }
                    Model mote = goods.getMote();
                    if (mote != null) {
                        mylHolder.mName.setText(mote.getName());
                    } else if (street == null) {
                        mylHolder.mName.setText("");
                    }
                    // The creation time is shown as Goods gives it, without formatting.
                    mylHolder.mTime.setText(goods.getCreate_time());

                    // Fills the image slots and sets their click listeners for this goods.
                    mylHolder.setImage(goods);
                    mylHolder.mBtnHeadLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                // The street takes precedence over the model at click time; with
                                // neither, the tap does nothing.
                                if (goods.getStreet() != null) {
                                    onItemClickListener.onItemHeadClick(goods.getStreet());
                                } else if (goods.getMote() != null) {
                                    onItemClickListener.onItemHeadClick(goods.getMote());
                                }
                            }
                        }
                    });
                    mylHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Holds one goods card. The card list and the image list run in parallel, so index i in each
     * refers to the same slot.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public View mBtnHeadLayout;
        public TextView mName;
        public TextView mArrow;
        public TextView mTime;
        /**
         * findViewById returns null for an id the inflated layout lacks, and setImage skips null
         * slots.
         */
        private List<CardView> mCardViewList = new ArrayList<>();
        private List<ImageView> mImageViewList = new ArrayList<>();
        public View mCountLayout;
        public TextView mTextCount;

        public MylHolder(View itemView) {
            super(itemView);
            mBtnHeadLayout = itemView.findViewById(R.id.btn_head_layout);
            mName = itemView.findViewById(R.id.tv_name);
            mTime = itemView.findViewById(R.id.tv_time);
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
         * Shows up to nine images of goods. With an image list, each of the nine slots is visible
         * when its index is below the list size. Without one, a single image built from
         * goods_image fills the first slot.
         */
        public void setImage(Goods goods) {
            List<Image> list = goods.getImage();
            if (list != null) {
                int count = list.size();
                int size = mCardViewList.size();
                // Runs over all nine slots, so slots beyond the image count are hidden on recycled
                // holders.
                for (int i = 0; i < size; i++) {
                    CardView cardView = mCardViewList.get(i);
                    if (cardView != null) {
                        // For example, 4 images show slots 0 to 3 and hide 4 to 8, while 12 images
                        // show all nine.
                        cardView.setVisibility(list.size() > i ? View.VISIBLE : View.GONE);
                        if (list.size() > i) {
                            ImageView imageView = mImageViewList.get(i);
                            if (imageView != null) {
                                // The path goes through Base64Util.decodeString. RESOURCE caches
                                // the decoded result, and the f placeholder shows until it loads.
                                Glide.with(mContext)
                                        .load(Base64Util.decodeString(list.get(i).getFile_path()))
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .placeholder(R.mipmap.f)
                                        .into(imageView);
                            }
                        }
                        // Captures the slot index, so a click reports which image was tapped
                        // together with the full image count, not just the nine shown.
                        final int position = i;
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(goods, position, count);
                                }
                            }
                        });
                    }
                }
                if (mCountLayout != null) {
                    // The overlay appears only past nine images; 12 images, for example, show it
                    // with "+ 3".
                    mCountLayout.setVisibility(count > 9 ? View.VISIBLE : View.GONE);
                    if (count > 9) {
                        ImageView imageView = mImageViewList.get(8);
                        // Sizes the overlay after layout, when the ninth image has a measured size
                        // to copy.
                        imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);//这里注意移除监听，否则会一直被调用

                                int width = imageView.getMeasuredWidth();
                                int height = imageView.getMeasuredHeight();
                                // The cast requires the overlay to sit in a FrameLayout. Taking
                                // the ninth image's width and height makes the overlay cover that
                                // slot exactly.
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCountLayout.getLayoutParams();
                                params.width = width;
                                params.height = height;
                                mCountLayout.setLayoutParams(params);
                            }
                        });
                    }
                    if (mTextCount != null) {
                        mTextCount.setText("+ " + (count - 9));
                    }
                }
            } else {
                // With no image list, the cover image is wrapped as a one-item list so the same
                // slot loop applies: slot 0 shows it with the v placeholder, and slots 1 to 8 are
                // hidden.
                list = new ArrayList<>();
                Image image = new Image(false);
                image.setFile_path(goods.getGoods_image());
                list.add(image);
                int count = list.size();
                int size = mCardViewList.size();
                for (int i = 0; i < size; i++) {
                    CardView cardView = mCardViewList.get(i);
                    if (cardView != null) {
                        cardView.setVisibility(list.size() > i ? View.VISIBLE : View.GONE);
                        if (list.size() > i) {
                            ImageView imageView = mImageViewList.get(i);
                            if (imageView != null) {
                                Glide.with(mContext)
                                        .load(Base64Util.decodeString(list.get(i).getFile_path()))
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .placeholder(R.mipmap.v)
                                        .into(imageView);
                            }
                        }
                        final int position = i;
                        // The count is 1 here, so a tap on slot 0 reports position 0 of 1.
                        cardView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
