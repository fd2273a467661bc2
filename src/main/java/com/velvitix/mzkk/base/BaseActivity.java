package com.velvitix.mzkk.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the layout from getLayoutId(), then calls initView, initData and setListener in that
 * order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final int PERMISSIONS_REQUEST_STORAGE = 100;
    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView();
        initData();
        setListener();
    }

    public abstract int getLayoutId();

    /** Binds the views of the layout. */
    public abstract void initView();

    /** Loads the data; the views are bound already. */
    public abstract void initData();

    /** Sets the listeners; views and adapters exist already. */
    public abstract void setListener();

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查存储权限
     *
     * @return true when reading and writing storage are granted; otherwise asks for the missing
     * ones and returns false
     */
    public boolean checkPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST_STORAGE);
        return false;
    }
}
