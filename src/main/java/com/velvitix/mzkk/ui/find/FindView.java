/*
 * A compound view for one section of the find screen: a title, an "all" button and a four-column
 * grid backed by FindRecyclerAdapter. setData stores the FindInfo and posts the UI update to the
 * main looper, where the title, the button's visibility and the grid items are set. Both item
 * clicks and the "all" button read the stored FindInfo to pick which activity to open and which
 * URL and title extras to pass. All three constructors share init, which inflates the layout and
 * wires the listeners.
 */
package com.velvitix.mzkk.ui.find;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.velvitix.mzkk.R;
import com.velvitix.mzkk.bean.CategoryInfo;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FindInfo;
import com.velvitix.mzkk.ui.find.category.CategoryActivity;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.video.ShortsActivity;

public class FindView extends LinearLayout {
    private Context mContext;
    private TextView mTextTitle;
    private TextView mBtnAll;
    private RecyclerView mRecyclerView;
    private FindRecyclerAdapter mRecyclerAdapter;
    private FindInfo mFindInfo;

    public FindView(Context context) {
        super(context);
        init(context);
    }

    public FindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflating with this as the root attaches the children to this LinearLayout, which is
        // what lets the findViewById calls in initView find them.
        LayoutInflater.from(context).inflate(R.layout.view_find_layout, this);
        initView();
        setViewListener();
    }

    private void initView() {
        mTextTitle = findViewById(R.id.tv_title);
        mBtnAll = findViewById(R.id.btn_all);

        mRecyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Zero add and remove durations make replacing the whole item set appear at once.
        itemAnimator.setAddDuration(0);
        itemAnimator.setRemoveDuration(0);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerAdapter = new FindRecyclerAdapter(getContext());
        // Stable ids are enabled before setAdapter because RecyclerView rejects that change once
        // the adapter has observers.
        mRecyclerAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void setViewListener() {
        mRecyclerAdapter.setOnItemClickListener(onItemClickListener);
        mBtnAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setData has supplied a FindInfo.
                if (mContext == null || mFindInfo == null) {
                    return;
                }

                Intent intent = new Intent(mContext, CategoryActivity.class);

                // The target is chosen by comparing the section name with string resources. The
                // category name gets the taglist URL; the star name gets the motelist URL with the
                // star title; any other name gets the motelist URL with the model title.
                if (TextUtils.equals(mContext.getString(R.string.text_category), mFindInfo.getName())) {
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/category/taglist");
                    intent.putExtra("extra_title", mContext.getString(R.string.text_category_title_all));
                } else if (TextUtils.equals(mContext.getString(R.string.text_star), mFindInfo.getName())) {
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/category/motelist");
                    intent.putExtra("extra_title", mContext.getString(R.string.text_star_title_all));
                } else {
                    intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/category/motelist");
                    intent.putExtra("extra_title", mContext.getString(R.string.text_model_title_all));
                }

                mContext.startActivity(intent);
            }
        });
    }

    public void setData(FindInfo findInfo) {
        mFindInfo = findInfo;
        // Posting to the main looper lets setData be called from any thread. The runnable reads
        // mFindInfo when it runs, so it uses the latest value set.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mTextTitle != null) {
                    mTextTitle.setText(mFindInfo.getName());
                }
                if (mBtnAll != null) {
                    // The button shows only when there are more than three sub-categories: four
                    // items show it, three hide it.
                    boolean isShow = mFindInfo.getSubCategoryList() != null && mFindInfo.getSubCategoryList().size() > 3;
                    mBtnAll.setVisibility(isShow ? VISIBLE : GONE);
                    // A category id of "10003" hides the button whatever the count.
                    if (TextUtils.equals("10003", mFindInfo.getCategory_id())) {
                        mBtnAll.setVisibility(GONE);
                    }
                }
                if (mRecyclerAdapter != null) {
                    // The cast relies on the DefaultItemAnimator installed in initView, which is a
                    // SimpleItemAnimator.
                    SimpleItemAnimator itemAnimator = (SimpleItemAnimator) mRecyclerView.getItemAnimator();
                    // Change animations are off, so rebinding after a data change does not
                    // animate the cells.
                    itemAnimator.setSupportsChangeAnimations(false);
                    mRecyclerAdapter.setData(mFindInfo.getSubCategoryList());
                }
            }
        });
    }

    /**
     * The route depends on the section's category id. "10001" sends the tag id, and "10002" sends
     * mote_id under the same "category_tag_id" key with a different URL. Any other id opens
     * ShortsActivity when the item name matches title_shorts, and StreetsActivity with street_id
     * otherwise.
     */
    private FindRecyclerAdapter.OnItemClickListener onItemClickListener = new FindRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CategoryInfo categoryInfo) {
            if (categoryInfo == null) {
                return;
            }
            if (TextUtils.equals("10001", mFindInfo.getCategory_id())) {
                Intent intent = new Intent(mContext, CategoryDetailActivity.class);
                intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&category_tag_id=");
                intent.putExtra("category_tag_id", categoryInfo.getCategory_tag_id());

                // The title is "section:item"; an empty section name yields ":item", and section
                // "A" with item "B" yields "A:B".
                intent.putExtra("extra_title", (TextUtils.isEmpty(mFindInfo.getName()) ? "" : mFindInfo.getName()) + ":" + categoryInfo.getName());

                mContext.startActivity(intent);
            } else if (TextUtils.equals("10002", mFindInfo.getCategory_id())) {
                Intent intent = new Intent(mContext, CategoryDetailActivity.class);
                intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
                intent.putExtra("category_tag_id", categoryInfo.getMote_id());
                intent.putExtra("extra_title", (TextUtils.isEmpty(mFindInfo.getName()) ? "" : mFindInfo.getName()) + ":" + categoryInfo.getName());
                mContext.startActivity(intent);
            } else {
                if (TextUtils.equals(mContext.getString(R.string.title_shorts), categoryInfo.getName())) {
                    Intent intent = new Intent(mContext, ShortsActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, StreetsActivity.class);
                    intent.putExtra("street_id", categoryInfo.getStreet_id());
                    intent.putExtra("extra_title", (TextUtils.isEmpty(mFindInfo.getName()) ? "" : mFindInfo.getName()) + ":" + categoryInfo.getName());
                    mContext.startActivity(intent);
                }
            }
        }
    };
}
