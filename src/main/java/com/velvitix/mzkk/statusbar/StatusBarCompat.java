package com.velvitix.mzkk.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets an activity draw its content behind the status bar.
 */
public class StatusBarCompat {

    /** Colour of the status bar when its background is kept: translucent black. */
    private static final int COLOR_TRANSLUCENT = Color.argb(0x33, 0, 0, 0);

    /**
     * Makes the status bar translucent, with the activity's content laid out behind it.
     *
     * @param activity                the activity whose window is changed
     * @param hideStatusBarBackground true for a fully transparent bar, false for a translucent
     *                                dark background behind the status icons
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(hideStatusBarBackground ? Color.TRANSPARENT : COLOR_TRANSLUCENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
