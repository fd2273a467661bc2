/*
 * Binds a list of CategoryInfo items to grid cells that each show a circular cover image and a
 * title. The cell width is computed once in the constructor from the window width, and each cover
 * is loaded by Glide at that square size, either from a decoded file path or from a resource id.
 * Clicks are reported to a single OnItemClickListener set by the owner. Items change only through
 * setData, which replaces the adapter's own list.
 */
package com.velvitix.mzkk.ui.find;

import android.app.Activity;
import android.content.Context;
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
import com.velvitix.mzkk.bean.CategoryInfo;
import com.velvitix.mzkk.bean.ImageInfo;
import com.velvitix.mzkk.util.Base64Util;
import com.velvitix.mzkk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FindRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<CategoryInfo> mData = new ArrayList<>();
    /**
     * Side length in pixels of each square cover, computed once in the constructor.
     */
    private int width = 0;
    private OnItemClickListener onItemClickListener;

    public FindRecyclerAdapter(Context context) {
        mContext = context;
        // The context must be an Activity for the cast. The width is the window width minus five
        // 25dp gaps, divided by four columns: for example, a 1080 px window at density 3 gives
        // (1080 − 375) / 4 = 176 px after integer division.
        width = (DisplayUtil.getWindowsWidth((Activity) mContext)
                - DisplayUtil.dp2px(mContext, 25) * 5) / 4;
    }

    public void setData(List<CategoryInfo> data) {
        // Null or empty input keeps the current items, so this method never empties the grid.
        if (data == null || data.isEmpty()) {
            return;
        }

        // Skipped when the incoming list equals the current one, as judged by
        // CategoryInfo.equals, so setting the same data again does not rebind.
        if (mData.equals(data)) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_find_layout, parent, false);
        return new MylHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryInfo categoryInfo = mData.get(position);
        // A null entry is skipped without binding.
        if (categoryInfo == null) {
            return;
        }

        MylHolder myHolder = (MylHolder) holder;
        myHolder.mTitle.setText(categoryInfo.getName());
        ImageInfo imageInfo = categoryInfo.getImage();
        // A file path takes priority over a resource id. A resource id of 0 counts as absent, and
        // when neither is present no image load is started.
        if (imageInfo != null) {
            Glide.with(mContext).load(Base64Util.decodeString(imageInfo.getFile_path()))
                    .apply(new RequestOptions().override(width, width))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.fs)
                    .circleCrop().into(myHolder.mCover);
        } else if (categoryInfo.getResId() != 0) {
            Glide.with(mContext).load(Integer.valueOf(categoryInfo.getResId()))
                    .apply(new RequestOptions().override(width, width))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(R.mipmap.fs)
                    .circleCrop().into(myHolder.mCover);
        }

        // The listener is set again on every bind, so a recycled holder reports the item it
        // currently shows. The listener field is checked at click time, so a listener set after
        // binding still receives clicks.
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(categoryInfo);
                }
            }
        });
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the stable id (FindView enables stable ids), so ids follow
        // positions rather than item identity.
        return position;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }


    public class MylHolder extends RecyclerView.ViewHolder {
        public ImageView mCover;
        public TextView mTitle;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mTitle = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CategoryInfo categoryInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
