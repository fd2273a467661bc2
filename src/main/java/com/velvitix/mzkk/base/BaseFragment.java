package com.velvitix.mzkk.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getLayoutId() into parentView, then calls initView, initData and setListener once for
 * each view created.
 */
public abstract class BaseFragment extends Fragment {

    protected View parentView;
    private String mTitle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        parentView = inflater.inflate(getLayoutId(), container, false);
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        setListener();
    }

    public abstract int getLayoutId();

    /** Binds the views of parentView. */
    public abstract void initView();

    /** Loads the data; the views are bound already. */
    public abstract void initData();

    /** Sets the listeners; views and adapters exist already. */
    public abstract void setListener();

    /**
     * Sets the page title; needs no Context, so it may be called from a constructor.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除输入框焦点. Subclasses with an input box override it.
     */
    protected void clearFocus() {
    }

    /**
     * Called with the host activity's touch events. A touch that starts outside the focused
     * input box hides the soft keyboard and clears the focus.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_DOWN || getActivity() == null) {
            return;
        }
        View focused = getActivity().getCurrentFocus();
        if (focused instanceof EditText && !isTouchInView(focused, ev)) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            }
            clearFocus();
        }
    }

    private boolean isTouchInView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = ev.getRawX();
        float y = ev.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }
}
