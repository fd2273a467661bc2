/*
 * Base RecyclerView adapter for a feed of Goods in which each row's type depends on how many
 * images the item has; subclasses create and bind the holders. mData backs every row, and
 * getItemCount adds one footer row after any non-empty list, typed as load-more or all-loaded
 * according to isLoadMore. setData and addData skip lists that mData already fully contains.
 * setFavorData and clearFavorData replace or empty the list without that check.
 * OnItemClickListener carries item, arrow and head callbacks, with the head callback overloaded
 * for Street and Model.
 */
package com.velvitix.mzkk.ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.advert.ImageBannerAdView;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.Image;
import com.velvitix.mzkk.bean.Model;
import com.velvitix.mzkk.bean.Street;
import com.velvitix.mzkk.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStreetRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final String TAG = getClass().getSimpleName();
    protected List<Goods> mData = new ArrayList<>();
    protected Context mContext;

    /**
     * Set once in the constructor from DisplayUtil.dp2px(context, 45) and left for subclasses to
     * use.
     */
    protected int width = 0;

    //goods type
    protected final int GOODS_TYPE_ADVERT = 0;


    //goods type
    protected final int IMAGE_VIEW_TYPE_1 = 1;
    protected final int IMAGE_VIEW_TYPE_2 = 2;
    protected final int IMAGE_VIEW_TYPE_3 = 3;
    protected final int IMAGE_VIEW_TYPE_4 = 4;
    protected final int IMAGE_VIEW_TYPE_5 = 5;
    protected final int IMAGE_VIEW_TYPE_6 = 6;


    //goods type
    protected final int GOODS_TYPE_LOAD_MORE = 7;
    protected final int GOODS_TYPE_LOAD_All = 8;



    protected OnItemClickListener onItemClickListener;
    protected boolean isLoadMore;


    public BaseStreetRecyclerAdapter(Context context) {
        mContext = context;
        width = DisplayUtil.dp2px(context, 45);
    }


    public void setData(List<Goods> data){
        if(data == null || data.isEmpty())return;
        // A list whose items all already appear in mData, judged by Goods equality, is ignored.
        if(mData.containsAll(data))return;
        mData.clear();
        mData.addAll(data);

        notifyDataSetChanged();

    }

    /**
     * Unlike setData, this accepts an empty list, which clears all rows, and makes no containment
     * check.
     */
    public void setFavorData(List<Goods> goods){
        if(goods == null)return;
        mData.clear();
        mData.addAll(goods);
        notifyDataSetChanged();
    }

    public void clearFavorData(){
        mData.clear();
        notifyDataSetChanged();
    }

    public void addData(List<Goods> data){
        if(data == null || data.isEmpty())return;
        if(mData.containsAll(data))return;

        // Example: 6 goods give 7 rows. Adding 2 gives 8 goods and 9 rows, so rows 6 and 7 are
        // reported as inserted, and then the footer, now at row 8, is refreshed.
        int count = getItemCount();
        mData.addAll(data);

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
            if(goods != null){
                if(goods.isAdvert()){
                    return GOODS_TYPE_ADVERT;
                }else{
                    // Image counts map to layout types. A null list or 1 image gives type 1, and
                    // multiples of 3 give type 3. Counts of 2 and 4 give type 2, 8 gives type 5,
                    // and even counts of 10 or more give type 3. A count of 5 gives type 4, and 7
                    // gives type 6.
                    List<Image> images = goods.getImage();
                    if(images == null){
                        return IMAGE_VIEW_TYPE_1;
                    }
                    if(images.size() == 1){
                        return IMAGE_VIEW_TYPE_1;

                    }else if(images.size() % 3 == 0){
                        // An empty image list also reaches this branch, because 0 % 3 is 0.
                        return IMAGE_VIEW_TYPE_3;
                    }else if(images.size() % 2 == 0){
                        if(images.size() >= 10){
                            return IMAGE_VIEW_TYPE_3;
                        }else if(images.size() == 8){
                            return IMAGE_VIEW_TYPE_5;
                        }else{
                            return IMAGE_VIEW_TYPE_2;
                        }
                    }else{
                        // Other odd counts not divisible by 3, such as 11 or 13, match neither
                        // case and fall through to type 3 below.
                        if(images.size() == 5){
                            return IMAGE_VIEW_TYPE_4;
                        }else if(images.size() == 7){
                            return IMAGE_VIEW_TYPE_6;
                        }

                    }

                }

            }
        }
        // Also returned for null goods.
        return IMAGE_VIEW_TYPE_3;
    }

    @Override
    public int getItemCount() {
        // Unlike the category adapter, a single item still gets a footer, so 1 item gives 2 rows.
        return mData.size() > 0 ? (mData.size()  + 1) : 0;
    }




    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(Goods goods, int position, int imageCount);
        void onItemArrowClick(Goods goods);
        void onItemHeadClick(Street street);
        void onItemHeadClick(Model model);
    }



    /**
     * Holder whose bannerAdView is the ImageBannerAdView found under R.id.view_banner in the row
     * view.
     */
    public class BannerHolder extends RecyclerView.ViewHolder{


        public ImageBannerAdView bannerAdView;

        public BannerHolder(View itemView) {
            super(itemView);

            bannerAdView = itemView.findViewById(R.id.view_banner);


        }
    }
}
