/*
 * Adapter for the image pager, holding its own copy of the Image list and mixing two view types.
 * Entries flagged as adverts inflate an ImageAdvertView, which is refreshed on every bind. Every
 * other entry has its file path decoded by Base64Util into a URL, loaded with Glide into a
 * zoomable PhotoView, and reported to the registered listener on a long press. setData replaces
 * the whole list and redraws it.
 */
package com.velvitix.mzkk.ui.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.ImageAdvertView;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.ui.widget.photoview.PhotoView;
import com.velvitix.mzkk.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class ImageDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Owned copy of the data; setData copies entries in instead of keeping the caller's list.
     */
    private List<Image> mData = new ArrayList<>();
    private final int IMAGE_TYPE_ITEM = 1;
    private final int IMAGE_TYPE_ADVERT = 2;
    private OnItemClickListener onItemClickListener;

    public ImageDetailRecyclerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Image> data) {
        // A null or empty list is ignored, so the pages already shown stay in place.
        if (data != null && !data.isEmpty()) {
            mData.clear();
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry counts as an ordinary image type; onBindViewHolder then skips it, leaving
        // whatever the recycled holder showed before.
        Image image = mData.get(position);
        if (image != null && image.isAdvert()) {
            return IMAGE_TYPE_ADVERT;
        }
        return IMAGE_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == IMAGE_TYPE_ADVERT) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_advert_layout, parent, false);
            BannerHolder bannerHolder = new BannerHolder(view);
            return bannerHolder;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_detail_layout, parent, false);
            MylHolder mylHolder = new MylHolder(view);
            return mylHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder class decides the branch, matching the type chosen in onCreateViewHolder.
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bannerAdView.refreshAdvert();
        } else {
            Image image = mData.get(position);
            if (image != null) {
                MylHolder imageDetailViewHolder = (MylHolder) holder;
                // The stored path is encoded; the decoded URL is used both to load the picture and
                // as the long-press argument.
                String url = Base64Util.decodeString(image.getFile_path());
                // DiskCacheStrategy.RESOURCE caches only the decoded, transformed image on disk,
                // not the original download.
                Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(imageDetailViewHolder.mCover);
                // The listener is set again on every bind so that a recycled holder reports the
                // URL of its current item. Returning true consumes the long press.
                imageDetailViewHolder.mCover.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemLongClick(url);
                        }
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class MylHolder extends RecyclerView.ViewHolder {
        public PhotoView mCover;

        public MylHolder(View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
        }
    }

    public class BannerHolder extends RecyclerView.ViewHolder {
        public ImageAdvertView bannerAdView;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    /**
     * Only one listener is kept; each call replaces the previous one, and null turns long-press
     * reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemLongClick(String url);
    }
}
