/*
 * Builds the home screen's pager, a TabLayout bound to a ViewPager whose page set is chosen by
 * Constant.isPush. Visibility can change through the user-visible hint, through hide and show, and
 * through resume and pause. Each change becomes a call to onVisible or onInvisible, with a flag
 * telling whether it came from the lifecycle. Those two methods pass the call only to pages that
 * are ShortsFragment instances.
 */
package com.velvitix.mzkk.ui.home;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.base.BaseFragment;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.ui.home.push.ChoiceFragment;
import com.velvitix.mzkk.ui.home.push.HotsFragment;
import com.velvitix.mzkk.ui.home.push.LastFragment;
import com.velvitix.mzkk.ui.home.push.StreetFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyChoiceFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyHotsFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyLastFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyStreetFragment;
import com.velvitix.mzkk.ui.video.ShortsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts five tabbed child fragments (four review pages when not in push mode) and forwards its own visibility changes only to
 * ShortsFragment.
 */
public class HomeFragment extends BaseFragment {

    private final String TAG = getClass().getSimpleName();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Filled in initData; the pager adapter and both visibility methods read it, so it must exist
     * before they run.
     */
    private List<BaseFragment> mFragLists;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView() {
        mTabLayout = parentView.findViewById(R.id.home_tab_layout);
        mViewPager = parentView.findViewById(R.id.home_view_pager);
        // Binding before any adapter is set works because the TabLayout picks up the adapter when
        // it is set later and builds its tabs from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    public void initData() {
        mFragLists = new ArrayList<>();
        if (Constant.isPush) {
            mFragLists.add(new ChoiceFragment());
            mFragLists.add(new LastFragment());
            mFragLists.add(new HotsFragment());
            mFragLists.add(new StreetFragment());
            mFragLists.add(new ShortsFragment());
        } else {
            mFragLists.add(new VerifyChoiceFragment());
            mFragLists.add(new VerifyLastFragment());
            mFragLists.add(new VerifyHotsFragment());
            mFragLists.add(new VerifyStreetFragment());
        }
        // A limit equal to the page count keeps every page alive once created; with five pages,
        // none is destroyed when the user swipes away from it.
        mViewPager.setOffscreenPageLimit(mFragLists.size());
        mViewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean visibleChanged = isVisibleToUser != getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed() && visibleChanged) {
            if (getUserVisibleHint()) {
                onVisible(false);
            } else {
                onInvisible(false);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible(false);
        } else {
            onVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && !isHidden()) {
            onVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint() && !isHidden()) {
            onInvisible(true);
        }
    }

    public void onVisible(boolean lifecycle) {
        for (BaseFragment item : mFragLists) {
            if (item instanceof ShortsFragment) {
                ((ShortsFragment) item).onVisible(lifecycle);
            }
        }
    }

    public void onInvisible(boolean lifecycle) {
        for (BaseFragment item : mFragLists) {
            if (item instanceof ShortsFragment) {
                ((ShortsFragment) item).onInvisible(lifecycle);
            }
        }
    }

    /**
     * Serves the prebuilt fragments from mFragLists, so each position returns the same instance
     * every time, and takes each tab's title from that fragment's getTitle.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragLists.get(position);
        }

        @Override
        public int getCount() {
            return mFragLists.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragLists.get(position).getTitle();
        }
    }
}
