/*
 * Shows recommended apps as a list followed by one footer row. The footer is a loading row while
 * more pages remain and an "all loaded" row otherwise, chosen by the flag passed to setLoadMore.
 * setData replaces the items and addData appends a page. Each item's install button shows one of
 * three states: installed, downloading or download. A click on a button that is not yet
 * downloading is passed to the OnItemClickListener with the app's name, info and url. resetData
 * later marks every entry with that url as downloading and rebinds it.
 */
package com.velvitix.mzkk.ui.mine;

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
import com.velvitix.mzkk.bean.AppInfo;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.ApkUtil;

import java.util.ArrayList;
import java.util.List;

public class RecommendAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only real app entries. The footer is never stored here, so adapter positions 0 to
     * size-1 map straight onto this list and the footer sits at position size.
     */
    private List<AppInfo> mData = new ArrayList<>();
    private Context mContext;

    public RecommendAppAdapter(Context context) {
        this.mContext = context;
    }

    public class MylHolder extends RecyclerView.ViewHolder {

        public ImageView mCover;
        public TextView mTitle;
        public TextView mInfo;
        public TextView mInstall;

        public MylHolder(@NonNull View itemView) {
            super(itemView);
            mCover = itemView.findViewById(R.id.iv_cover);
            mTitle = itemView.findViewById(R.id.tv_title);
            mInfo = itemView.findViewById(R.id.tv_info);
            mInstall = itemView.findViewById(R.id.btn_install);
        }
    }

    /**
     * Does nothing for null or empty input, or when every incoming entry is already held.
     * containsAll relies on AppInfo equality, so a page equal to the current one is not reloaded.
     */
    public void setData(List<AppInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mData.containsAll(data)) {
            return;
        }
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<AppInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (mData.containsAll(data)) {
            return;
        }
        // countSize includes the footer. For example, with 10 items the count is 11. Adding 5
        // makes mData 15, so the insert starts at 10 and covers 16 - 11 = 5 rows. Item 15, the
        // footer now at the end, is then refreshed so it reflects the current load-more state.
        int countSize = this.getItemCount();
        mData.addAll(data);
        notifyItemRangeInserted(mData.size() - data.size(), this.getItemCount() - countSize);
        notifyItemChanged(this.getItemCount() - 1);
    }

    private final int APP_TYPE_ITEM = 1;
    private final int APP_TYPE_LOAD_MORE = 2;
    private final int APP_TYPE_LOAD_All = 3;

    private boolean isLoadMore;

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getItemViewType(int position) {

        // Any position past the real items is the footer. With no items getItemCount returns 0, so
        // no footer type is ever requested for an empty list.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? APP_TYPE_LOAD_MORE : APP_TYPE_LOAD_All;
        }
        return APP_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == APP_TYPE_LOAD_MORE) {
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_load_more_layout, parent, false);
            return new FootBottomViewHolder(itemView);
        } else if (viewType == APP_TYPE_LOAD_All) {
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(itemView);
        } else {
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_app_layout, parent, false);
            return new MylHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The loading footer is shown only when it is not the first row.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof LoadAllViewHolder) {
            //已全部加载

        } else {

            // Guards against a position with no entry, so mData.get never reaches past the end.
            if (position >= mData.size()) {
                return;
            }
            final AppInfo appInfo = mData.get(position);
            if (appInfo == null) {
                return;
            }
            MylHolder mylHolder = (MylHolder) holder;

            //设置标题
            mylHolder.mTitle.setText(appInfo.getName());
            mylHolder.mInfo.setText(appInfo.getInfo());

            //设置封面
            Image image = appInfo.getImage();
            if (image != null) {
                Glide.with(mContext)
                        .load(image.getFile_path())
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.mipmap.f).into(mylHolder.mCover);
            }

            //设置安装按钮
            final boolean isInstall = ApkUtil.isPlatformInstalled(mContext, appInfo.getPackages());
            // Installed takes priority over the downloading flag. The button is disabled only when
            // the app is installed, so a downloading entry stays clickable and is filtered in
            // onClick instead.
            mylHolder.mInstall.setText(isInstall ? R.string.text_recommend_installed : appInfo.isDownload() ? R.string.text_recommend_downloading : R.string.text_recommend_download);
            mylHolder.mInstall.setEnabled(!isInstall);
            mylHolder.mInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the flag at click time, not bind time, so an entry marked by resetData
                    // ignores further clicks even before it is rebound.
                    if (appInfo.isDownload()) {
                        return;
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemDownload(appInfo.getName(), appInfo.getInfo(), appInfo.getUrl());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the footer when there is data. An empty list shows nothing, not even
        // the footer.
        return mData.size() > 0 ? (mData.size() + 1) : 0;
    }

    public interface OnItemClickListener {
        /**
         * 下载
         *
         * @param url
         */
        void onItemDownload(String name, String info, String url);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Matches entries by url, and TextUtils.equals treats two nulls as equal. Because the footer
     * is last, an entry's index in mData is also its adapter position, so notifyItemChanged
     * rebinds the right row and its label switches to downloading.
     */
    public void resetData(String url) {

        //更改下载状态
        for (AppInfo appInfo : mData) {
            if (TextUtils.equals(url, appInfo.getUrl())) {
                int position = mData.indexOf(appInfo);
                appInfo.setDownload(true);
                notifyItemChanged(position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
