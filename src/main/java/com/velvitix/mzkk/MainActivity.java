package com.velvitix.mzkk;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvitix.mzkk.base.BaseActivity;
import com.velvitix.mzkk.ui.find.FindFragment;
import com.velvitix.mzkk.ui.home.HomeFragment;
import com.velvitix.mzkk.ui.mine.MineFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the home, find and mine pages behind the bottom bar. All three stay added; a tab change
 * shows one and hides the others.
 */
public class MainActivity extends BaseActivity {

    private static final String[] TAGS = new String[]{"home", "find", "mine"};

    private final Fragment[] mFragments = new Fragment[TAGS.length];
    private View[] mButtons;
    private final List<MyTouchListener> mTouchListeners = new ArrayList<>();

    /**
     * Receives every touch event of this activity, e.g. to hide the keyboard of a page.
     */
    public interface MyTouchListener {
        void dispatchTouchEvent(MotionEvent ev);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mButtons = new View[]{
                findViewById(R.id.btn_home),
                findViewById(R.id.btn_find),
                findViewById(R.id.btn_mine)
        };
    }

    @Override
    public void initData() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            // After a recreation the fragment manager has restored the pages already.
            mFragments[i] = fragmentManager.findFragmentByTag(TAGS[i]);
            if (mFragments[i] == null) {
                mFragments[i] = createFragment(i);
                transaction.add(R.id.main_container, mFragments[i], TAGS[i]);
            }
        }
        transaction.commit();
        showPage(0);
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 1:
                return new FindFragment();
            case 2:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public void setListener() {
        for (int i = 0; i < mButtons.length; i++) {
            final int index = i;
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(index);
                }
            });
        }
    }

    /**
     * Shows the page at index, hides the others and marks its button as selected.
     */
    private void showPage(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == index) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            mButtons[i].setSelected(i == index);
        }
        transaction.commit();
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (MyTouchListener listener : mTouchListeners) {
            listener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The pages ask for permissions through ActivityCompat with this activity, so the answer is
     * handed on to them here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : mFragments) {
            if (fragment != null) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
