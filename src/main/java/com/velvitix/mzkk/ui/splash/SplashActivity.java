package com.velvitix.mzkk.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.velvitix.mzkk.MainActivity;
import com.velvitix.mzkk.R;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.util.SharedPreferencesUtil;

/**
 * The launcher. Starts the version check and the first loads, then opens MainActivity after a
 * fixed wait.
 */
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DELAY = 2000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mOpenMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The view model stores "true" once the server has switched the push content on.
        Constant.isPush = TextUtils.equals("true",
                SharedPreferencesUtil.getInstance(this).getSP("isPush"));

        SplashViewModel splashViewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        splashViewModel.getVersion(this);

        mHandler.postDelayed(mOpenMain, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early does not open the main screen afterwards.
        mHandler.removeCallbacks(mOpenMain);
    }
}
