/*
 * Shows the find screen: a search box above a pull-to-refresh layout holding three FindView
 * sections. On setup, a list cached on the application instance fills the sections directly;
 * otherwise a refresh starts, and one second later it asks FindViewModel for data, ends the
 * refresh and hands the result to the sections. The keyboard search action sends non-empty input
 * to SearchActivity and clears the box. Touch events from MainActivity reach this fragment through
 * a listener registered in setListener and removed in onDestroy.
 */
package com.velvitix.mzkk.ui.find;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.bingoogolapple.refreshlayout.BGAMeiTuanRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.velvitix.mzkk.MainActivity;
import com.velvitix.mzkk.MocoApplication;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.FindInfo;
import com.velvitix.mzkk.ui.search.SearchActivity;

import java.util.List;

public class FindFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private final String TAG = getClass().getSimpleName();
    private EditText mEditText;
    private BGARefreshLayout mRefreshLayout;
    private FindView mFindCategoryView, mFindModelView, mFindStreetView;
    private FindViewModel findViewModel;
    /**
     * Only IME_ACTION_SEARCH triggers onSearch, and other actions are ignored; returning false
     * leaves the action unconsumed, so the editor's default handling still runs.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearch();
            }
            return false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_find;
    }

    @Override
    public void initView() {
        mEditText = parentView.findViewById(R.id.edit_search);
        mRefreshLayout = parentView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setDelegate(this);
        mFindCategoryView = parentView.findViewById(R.id.view_find_category);
        mFindModelView = parentView.findViewById(R.id.view_find_model);
        mFindStreetView = parentView.findViewById(R.id.view_find_street);

        // The holder gets its pull-down image and both animation drawables before it is attached,
        // so the refresh header uses them from the first pull.
        BGAMeiTuanRefreshViewHolder meiTuanRefreshViewHolder = new BGAMeiTuanRefreshViewHolder(getContext(), true);
        meiTuanRefreshViewHolder.setPullDownImageResource(R.mipmap.normal);
        meiTuanRefreshViewHolder.setChangeToReleaseRefreshAnimResId(R.drawable.bga_refresh_mt_change_to_release_refresh);
        meiTuanRefreshViewHolder.setRefreshingAnimResId(R.drawable.bga_refresh_mt_refreshing);
        meiTuanRefreshViewHolder.setPullDistanceScale(2f);
        meiTuanRefreshViewHolder.setSpringDistanceScale(2.5f);
        mRefreshLayout.setRefreshViewHolder(meiTuanRefreshViewHolder);
    }

    @Override
    public void initData() {
        // Scoped to this fragment, so every refresh in loadData goes through the same ViewModel
        // and its single LiveData.
        findViewModel = new ViewModelProvider(FindFragment.this).get(FindViewModel.class);
        List<FindInfo> findInfoList = MocoApplication.getInstance().getFindInfoList();
        // beginRefreshing reaches onBGARefreshLayoutBeginRefreshing through the delegate set in
        // initView, so mRefreshLayout must already be assigned when this runs.
        if (findInfoList == null || findInfoList.isEmpty()) {
            mRefreshLayout.beginRefreshing();
        } else {
            setFindData(findInfoList);
        }
    }

    /**
     * Forwards each touch event that MainActivity dispatches to this fragment's
     * dispatchTouchEvent; the same instance must be passed to both register and unregister.
     */
    MainActivity.MyTouchListener myTouchListener = new MainActivity.MyTouchListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            FindFragment.this.dispatchTouchEvent(ev);
        }
    };

    /**
     * getActivity is cast to MainActivity, so this fragment must be hosted by MainActivity or the
     * cast fails.
     */
    @Override
    public void setListener() {
        ((MainActivity) getActivity()).registerMyTouchListener(myTouchListener);
        mEditText.setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
    }

    @Override
    protected void clearFocus() {
        if (mEditText != null) {
            mEditText.clearFocus();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false reports that there is nothing more to load, so pulling up starts no
        // load.
        return false;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        if (mRefreshLayout != null) {
            // The load waits 1000 ms after the refresh starts. The getView check drops it if the
            // fragment's view is gone by then, because loadData needs getViewLifecycleOwner.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        return;
                    }
                    loadData();
                }
            }, 1000);
        }
    }

    private void loadData() {
        if (findViewModel != null) {
            // The observer is tied to the view lifecycle owner, so it stops receiving updates once
            // the view is destroyed. onChanged ends the refresh on every result, including the
            // null posted on failure, and setFindData then ignores that null.
            findViewModel.getFindData().observe(getViewLifecycleOwner(), new Observer<List<FindInfo>>() {
                @Override
                public void onChanged(List<FindInfo> newItems) {
                    if (mRefreshLayout != null) {
                        mRefreshLayout.endRefreshing();
                    }

                    setFindData(newItems);
                }
            });
        }
    }

    private void setFindData(List<FindInfo> newItems) {
        // Null or empty leaves the sections as they are. Items 0, 1 and 2 go to the category,
        // model and street views in that order; a section with no item is left as it is.
        if (newItems != null && !newItems.isEmpty()) {
            mFindCategoryView.setVisibility(View.VISIBLE);
            mFindCategoryView.setData(newItems.get(0));
            if (newItems.size() > 1) {
                mFindModelView.setVisibility(View.VISIBLE);
                mFindModelView.setData(newItems.get(1));
            }
            if (newItems.size() > 2) {
                mFindStreetView.setVisibility(View.VISIBLE);
                mFindStreetView.setData(newItems.get(2));
            }

        }
    }

    private void onSearch() {

        if (mEditText == null) {
            return;
        }
        String text = mEditText.getText().toString();

        // Empty input or a lone newline returns early and leaves the box untouched.
        if (TextUtils.isEmpty(text) || TextUtils.equals("\n", text)) {
            return;
        }

        // The box is cleared only after its text has been copied into text, so the query survives
        // the clear.
        mEditText.getText().clear();

        Intent intent = new Intent(getContext(), SearchActivity.class);
        // The query travels to SearchActivity as the "extra_title" extra.
        intent.putExtra("extra_title", text);
        getContext().startActivity(intent);
    }


}
