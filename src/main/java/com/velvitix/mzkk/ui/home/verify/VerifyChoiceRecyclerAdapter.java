/*
 * Backs the goods list with one row per ChoiceGoods, each filling up to three cards from its goods
 * list, plus one footer after the last row. The fragment calls setData for page 1, which reuses
 * existing row objects in place. For later pages it calls filterRepeatData and then addData, so
 * goods already on screen are dropped before new rows are appended. getItemViewType maps the
 * footer position to a load-more or load-all holder according to setLoadMore, and advert rows to a
 * banner holder. Only plain rows are bound with names, image counts, covers and clicks that go to
 * the registered OnItemClickListener.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.BigBannerAdView;
import com.velvitix.mzkk.bean.ChoiceGoods;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;
import com.velvitix.mzkk.util.Base64Util;

import java.util.ArrayList;
import java.util.List;

public class VerifyChoiceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds only the rows; the footer is not stored here but added by getItemCount and
     * getItemViewType.
     */
    private List<ChoiceGoods> mData = new ArrayList<>();
    private Context mContext;
    /**
     * Chooses the footer type: true gives the load-more footer, false the load-all footer.
     */
    private boolean isLoadMore;
    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int GOODS_TYPE_ITEM = 1;
    private final int GOODS_TYPE_ADVERT = 2;
    private final int GOODS_TYPE_LOAD_MORE = 3;
    private final int GOODS_TYPE_LOAD_All = 4;
    private VerifyChoiceRecyclerAdapter.OnItemClickListener onItemClickListener;

    /**
     * Receives the Goods behind a tapped card, set by the fragment to open the image detail
     * screen.
     */
    public interface OnItemClickListener {
        void onItemClick(Goods goods);
    }

    public void setOnItemClickListener(VerifyChoiceRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public VerifyChoiceRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Rows already shown are overwritten in place, in order. For example, with 5 rows shown and 3
     * new ones, rows 0–2 are replaced and rows 3–4 removed. New entries beyond the current row
     * count are appended.
     */
    public void setData(List<ChoiceGoods> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            // 判断是否已经包含
            if (mData.containsAll(dataList)) {
                return;
            }

            // First fill: notifyDataSetChanged covers both the rows and the footer that now
            // appears.
            if (mData.isEmpty()) {
                mData.clear();
                mData.addAll(dataList);
                notifyDataSetChanged();
            }
            else {
                int index = 0;
                int size = mData.size();
                for (ChoiceGoods dataItem : dataList) {
                    if (index < size) {
                        // Existing row objects are kept and given the new advert flag and goods,
                        // so later containsAll checks compare against these updated objects.
                        ChoiceGoods item = mData.get(index);
                        item.setAdvert(dataItem.isAdvert());
                        item.setGoodsList(dataItem.getGoodsList());
                        notifyItemChanged(index);

                        index++;
                    }
                    else {
                        mData.add(dataItem);
                        // Each appended row goes after the current last row, just ahead of the
                        // footer.
                        notifyItemInserted(mData.size() - 1);
                    }
                }
                // The list only tells whether old rows remain past the last overwritten index;
                // they are removed in one range, for example index 3 of size 5 removes positions 3
                // and 4.
                List<ChoiceGoods> deleteList = new ArrayList<>();
                for (int i = index, len = size; i < len; i++) {
                    deleteList.add(mData.get(i));
                }
                if (!deleteList.isEmpty()) {
                    mData.subList(index, size).clear();
                    notifyItemRangeRemoved(index, size - index);
                    deleteList.clear();
                }
            }
        }
    }

    public void addData(List<ChoiceGoods> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            if (mData.containsAll(dataList)) {
                return;
            }
            // Count before adding, including the footer; with 4 rows this is 5, and after adding 2
            // rows the range inserted starts at 4 with 7 − 5 = 2 items. From empty it is 0, so
            // adding 2 rows inserts 3 items, the footer included.
            int count = getItemCount();
            mData.addAll(dataList);
            notifyItemRangeInserted(mData.size() - dataList.size(), getItemCount() - count);
            // Rebinds the last position, the footer, so its type follows the current load-more
            // flag.
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Removes from dataList, in place, every good already on a shown row; nothing is removed while
     * mData is empty.
     */
    public void filterRepeatData(List<Goods> dataList) {
        if (!mData.isEmpty()) {
            List<Goods> deleteList = new ArrayList<>();
            for (Goods goods1 : dataList) {
                for (ChoiceGoods choiceGoods : mData) {
                    List<Goods> goodsList = choiceGoods.getGoodsList();
                    for (Goods goods2 : goodsList) {
                        // A match is the same object, or an equal goods_id and goods_image;
                        // TextUtils.equals treats two nulls as equal, so goods lacking both still
                        // match.
                        if (goods1 == goods2) {
                            deleteList.add(goods1);
                        }
                        else if (TextUtils.equals(goods1.getGoods_id(), goods2.getGoods_id()) && TextUtils.equals(goods1.getGoods_image(), goods2.getGoods_image())) {
                            deleteList.add(goods1);
                        }
                    }
                }
            }
            if (!deleteList.isEmpty()) {
                // A good can be listed more than once when it matches several shown goods;
                // removeAll drops every occurrence either way.
                dataList.removeAll(deleteList);
            }
        }
    }

    public void setLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position mData.size(); with 4 rows it is position 4.
        if (position >= mData.size() && mData.size() > 0) {
            return isLoadMore ? GOODS_TYPE_LOAD_MORE : GOODS_TYPE_LOAD_All;
        }
        else if (position < mData.size()) {
            ChoiceGoods goods = mData.get(position);
            if (goods != null && goods.isAdvert()) {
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
        }
        else if (viewType  == GOODS_TYPE_LOAD_All) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_load_all_layout, parent, false);
            return new LoadAllViewHolder(view);
        }
        else if (viewType == GOODS_TYPE_ADVERT) {
            // Advert rows use the same layout as goods rows but a BannerHolder, which is never
            // bound with data.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_verify_choice_layout, parent, false);
            return new BannerHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_verify_choice_layout, parent, false);
        return new MylHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootBottomViewHolder) {
            // The footer only exists after at least one row, and it is hidden at position 0.
            holder.itemView.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            return;
        }
        else if (holder instanceof LoadAllViewHolder) {
            return;
        }
        else if (holder instanceof BannerHolder) {
            // 广告位不绑定数据
            return;
        }

        // Only a MylHolder remains after the returns above.
        MylHolder myHolder = (MylHolder) holder;
        if (position < mData.size()) {
            List<Goods> goodsList = mData.get(position).getGoodsList();
            if (goodsList == null || goodsList.isEmpty()) {
                return;
            }
            // Holders are recycled, so all three cards are hidden first and only the slots this
            // row fills are shown again; INVISIBLE keeps each card's space in the layout.
            myHolder.mCard1.setVisibility(View.INVISIBLE);
            myHolder.mCard2.setVisibility(View.INVISIBLE);
            myHolder.mCard3.setVisibility(View.INVISIBLE);
            int len = goodsList.size();
            if (0 < len) {
                Goods goods = goodsList.get(0);
                if (goods != null) {
                    myHolder.mCard1.setVisibility(View.VISIBLE);
                    Street street = goods.getStreet();

                    // The street name is written first and then replaced by the model name when
                    // there is one; the text is cleared only when the good has neither.
                    if (street != null) {
                        // 街拍
                        myHolder.mName1.setText(street.getName());
                    }
                    Model model = goods.getMote();
                    if (model != null) {
                        // 模特
                        myHolder.mName1.setText(model.getName());
                    }
                    else if (street == null) {
                        myHolder.mName1.setText("");
                    }

                    // For image_count "12" this shows three tabs followed by "12P"; a blank count
                    // leaves the text empty.
                    String count = "";
                    if (!TextUtils.isEmpty(goods.getImage_count())) {
                        count += "\t\t\t" + goods.getImage_count() + "P";
                    }
                    myHolder.mCount1.setText(count);
                    // Glide loads the string that Base64Util.decodeString returns for goods_image,
                    // showing the placeholder until it arrives.
                    Glide.with(mContext).load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(myHolder.mCover1);

                    // The listener captures this card's good, and is set again on each bind so a
                    // recycled card reports its current good.
                    myHolder.mCard1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(goods);
                            }
                        }
                    });
                }
            }
            len = goodsList.size();
            // The second card follows the same steps for the row's second good.
            if (1 < len) {
                Goods goods = goodsList.get(1);
                if (goods != null) {
                    myHolder.mCard2.setVisibility(View.VISIBLE);
                    Street street = goods.getStreet();

                    if (street != null) {
                        // 街拍
                        myHolder.mName2.setText(street.getName());
                    }
                    Model model = goods.getMote();
                    if (model != null) {
                        // 模特
                        myHolder.mName2.setText(model.getName());
                    }
                    else if (street == null) {
                        myHolder.mName2.setText("");
                    }

                    String count = "";
                    if (!TextUtils.isEmpty(goods.getImage_count())) {
                        count += "\t\t\t" + goods.getImage_count() + "P";
                    }
                    myHolder.mCount2.setText(count);
                    Glide.with(mContext).load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(myHolder.mCover2);

                    myHolder.mCard2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(goods);
                            }
                        }
                    });
                }
            }
            len = goodsList.size();
            // The third card follows the same steps for the row's third good.
            if (2 < len) {
                Goods goods = goodsList.get(2);
                if (goods != null) {
                    myHolder.mCard3.setVisibility(View.VISIBLE);
                    Street street = goods.getStreet();

                    if (street != null) {
                        // 街拍
                        myHolder.mName3.setText(street.getName());
                    }
                    Model model = goods.getMote();
                    if (model != null) {
                        // 模特
                        myHolder.mName3.setText(model.getName());
                    }
                    else if (street == null) {
                        myHolder.mName3.setText("");
                    }

                    String count = "";
                    if (!TextUtils.isEmpty(goods.getImage_count())) {
                        count += "\t\t\t" + goods.getImage_count() + "P";
                    }
                    myHolder.mCount3.setText(count);
                    Glide.with(mContext).load(Base64Util.decodeString(goods.getGoods_image()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.mipmap.v)
                            .into(myHolder.mCover3);

                    myHolder.mCard3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        // One extra item for the footer when there are rows, and none at all when the list is
        // empty.
        return mData.size() > 0 ? mData.size() + 1 : 0;
    }

    /**
     * Finds view_banner in the shared row layout.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public BigBannerAdView bannerAdView;
        public BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerAdView = itemView.findViewById(R.id.view_banner);
        }
    }

    /**
     * Holds the three card slots of a row, matching indexes 0, 1 and 2 of the row's goods list.
     */
    public class MylHolder extends RecyclerView.ViewHolder {
        public CardView mCard1;
        public ImageView mCover1;
        public TextView mName1;
        public TextView mCount1;

        public CardView mCard2;
        public ImageView mCover2;
        public TextView mName2;
        public TextView mCount2;

        public CardView mCard3;
        public ImageView mCover3;
        public TextView mName3;
        public TextView mCount3;

        public MylHolder(@NonNull View itemView) {
            super(itemView);

            mCard1 = itemView.findViewById(R.id.card_view_1);
            mCover1 = itemView.findViewById(R.id.iv_cover_1);
            mName1 = itemView.findViewById(R.id.tv_name_1);
            mCount1 = itemView.findViewById(R.id.tv_count_1);

            mCard2 = itemView.findViewById(R.id.card_view_2);
            mCover2 = itemView.findViewById(R.id.iv_cover_2);
            mName2 = itemView.findViewById(R.id.tv_name_2);
            mCount2 = itemView.findViewById(R.id.tv_count_2);

            mCard3 = itemView.findViewById(R.id.card_view_3);
            mCover3 = itemView.findViewById(R.id.iv_cover_3);
            mName3 = itemView.findViewById(R.id.tv_name_3);
            mCount3 = itemView.findViewById(R.id.tv_count_3);
        }
    }
}
