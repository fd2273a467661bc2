/*
 * Base RecyclerView adapter for a list of Goods that decides the row types and row count, and
 * leaves holder creation and binding to subclasses. Each row maps onto one entry of mData, and
 * advert goods get their own type. Once the list has two or more items, one footer row follows
 * them. setLoadMore decides whether that footer uses the load-more type or the all-loaded type.
 */
package com.velvitix.mzkk.ui.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitix.mzkk.bean.Goods;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCategoryDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<Goods> mData = new ArrayList<>();
    protected Context mContext;


    //goods type
    protected final int GOODS_TYPE_ITEM = 1;
    protected final int GOODS_TYPE_ADVERT = 2;
    protected final int GOODS_TYPE_LOAD_MORE = 3;
    protected final int GOODS_TYPE_LOAD_All = 4;



    protected OnItemClickListener onItemClickListener;
    protected boolean isLoadMore;


    public BaseCategoryDetailRecyclerAdapter(Context context) {
        mContext = context;
    }


    public void setData(List<Goods> data){
        if(data == null || data.isEmpty())return;
        // A list whose items all already appear in mData, judged by Goods equality, is ignored so
        // a repeated page causes no redraw.
        if(mData.containsAll(data))return;
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();

    }

    public void addData(List<Goods> data){
        if(data == null || data.isEmpty())return;
        if(mData.containsAll(data))return;
        int count = getItemCount();
        mData.addAll(data);
        // Example: 4 goods give 5 rows. Adding 3 makes 7 goods and 8 rows, so rows 4 to 6 are
        // reported as inserted, and then the footer at row 7 is refreshed.
        notifyItemRangeInserted(mData.size() - data.size(), getItemCount() - count);
        notifyItemChanged(getItemCount() - 1);
    }


    /**
     * 是否显示加载更多
     * @param isLoadMore
     */
    public void setLoadMore(boolean isLoadMore){
        this.isLoadMore = isLoadMore;
    }



    @Override
    public int getItemViewType(int position) {

        //1. 到达底部数据
        if(position >= mData.size() && mData.size() > 0)return isLoadMore ? GOODS_TYPE_LOAD_MORE: GOODS_TYPE_LOAD_All;
        if(position < mData.size()){
            Goods goods = mData.get(position);
            if(goods != null && goods.isAdvert()){
                return GOODS_TYPE_ADVERT;
            }
        }
        return GOODS_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One item yields one row with no footer. Five items yield six rows, with the footer at
        // position 5.
        return mData.size() > 0 ? (mData.size() + (mData.size() > 1 ? 1 : 0)) : 0;
    }




    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(Goods goods);
    }
}
