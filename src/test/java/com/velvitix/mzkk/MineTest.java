/*
 * Robolectric tests of the Mine tab and the screens it opens. They cover the favourites count read
 * from DBFlow, the version label and recommend button driven by server config, cache size and
 * clearing, the About pages, surviving failed server calls, and the favourites list with its clear
 * action. Helpers store favourites straight into the database and open the Mine tab through
 * `MainActivity`, and other test classes reuse them. The server's `is_app` and `version_code`
 * values are changed by one test, so they are reset after each test.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.velvitix.mzkk.bean.Constant;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.velvitix.mzkk.bean.FavorEvent;
import com.velvitix.mzkk.bean.dbflow.AppDataBase;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData;
import com.velvitix.mzkk.ui.mine.AboutActivity;
import com.velvitix.mzkk.ui.mine.FavorGoodsActivity;
import com.velvitix.mzkk.ui.web.TextViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MineTest extends AppTestBase {

    @After
    public void restoreData() {
        // Resets the two server values `mineRereadsConfigAndVersionAndRecountsOnEvent` changes, so
        // every test starts with the recommend entry enabled and version 1.1.0.
        server.getData().getAsJsonObject("config").addProperty("is_app", "1");
        server.getData().getAsJsonObject("version").addProperty("version_code", "1.1.0");
    }

    /**
     * Saves a favourite row directly into the database without the UI, with a minimal goods JSON
     * (empty image) that the Mine count and favourites list can read.
     */
    static void favour(String goodsId) {
        FavorGoodsData data = new FavorGoodsData();
        data.setGoodsId(goodsId);
        data.setGoods("{\"goods_id\":\"" + goodsId + "\",\"goods_name\":\"收藏" + goodsId
                + "\",\"create_time\":\"2024-06-28 17:16:00\",\"goods_image\":\"\"}");
        data.save(FlowManager.getDatabase(AppDataBase.class).getWritableDatabase());
    }

    static View mine() {
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The Mine tab is selected by clicking its button; the 100 ms idle lets the fragment's
        // view exist before it is looked up by tag.
        main.findViewById(R.id.btn_mine).performClick();
        idle(100);
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickText(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views whose text matches the resource and clicks the first; with no match `get(0)`
        // throws and the test fails.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void mineShowsFavouritesConfigVersionCacheAndAbout() throws IOException {
        favour("1001");
        favour("1002");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 × 1024 × 1024 zero bytes, so the cache label reads "3.0MB" (3145728 / 1024 / 1024
            // = 3.0).
            out.write(new byte[3 * 1024 * 1024]);
        }
        View mine = mine();
        // Config and version arrive by separate requests, so the wait covers both the version
        // label and the recommend button.
        waitFor(() -> text(mine, R.id.text_version).equals("V1.1.0")
                && mine.findViewById(R.id.btn_recommend).getVisibility() == View.VISIBLE);
        assertEquals("已收藏 2 个", text(mine, R.id.text_favor));
        assertEquals("3.0MB", text(mine, R.id.text_cache));

        mine.findViewById(R.id.btn_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(cached.exists());
        // After clearing, the size falls to bytes or kilobytes, e.g. "0B" or "12.5KB"; the pattern
        // allows one optional decimal and an optional K.
        assertTrue(text(mine, R.id.text_cache).matches("\\d+(\\.\\d)?K?B"));

        mine.findViewById(R.id.btn_about).performClick();
        AboutActivity about = start(AboutActivity.class, nextStarted());
        // Each pair is the About label to click and the text expected in the body of the page it
        // opens.
        int[][] pages = {{R.string.text_about_s, R.string.text_about_s_tips}, {R.string.text_about_i, R.string.text_about_i_tips}};
        for (int[] page : pages) {
            clickText(about, page[0]);
            TextViewActivity textPage = start(TextViewActivity.class, shadowOf(about).getNextStartedActivity());
            assertEquals(about.getString(page[0]), ((TextView) textPage.findViewById(R.id.tv_title)).getText().toString());
            assertEquals(about.getString(page[1]), ((TextView) textPage.findViewById(R.id.text_view)).getText().toString());
        }
    }

    @Test
    public void mineRereadsConfigAndVersionAndRecountsOnEvent() {
        // A controller is kept so the activity can be paused and resumed; the Mine fragment is
        // found by tag without selecting its tab.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        View mine = main.get().getSupportFragmentManager().findFragmentByTag("mine").getView();
        waitFor(() -> text(mine, R.id.text_version).equals("V1.1.0")
                && mine.findViewById(R.id.btn_recommend).getVisibility() == View.VISIBLE);
        server.getData().getAsJsonObject("config").addProperty("is_app", "0");
        server.getData().getAsJsonObject("version").addProperty("version_code", "1.0.0");
        // Pausing and resuming makes Mine request config and version again, picking up the edited
        // server data.
        main.pause().resume();
        waitFor(() -> text(mine, R.id.text_version).equals("V1.0.0")
                && mine.findViewById(R.id.btn_recommend).getVisibility() == View.GONE);
        mine.findViewById(R.id.btn_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        // With the server at 1.0.0 the update check only toasts and shows no dialog.
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        assertEquals("已收藏 0 个", text(mine, R.id.text_favor));
        favour("1003");
        // Posting the event makes Mine count the favourites table again, so the new row appears as
        // a count of 1.
        EventBus.getDefault().post(new FavorEvent(true));
        idle(100);
        assertEquals("已收藏 1 个", text(mine, R.id.text_favor));
    }

    @Test
    public void mineLivesThroughErrorPagesForConfigAndVersion() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads are collected instead of ending the run; the previous
        // handler is restored in `finally`.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        Gate gate = new Gate();
        // The config and version paths are handed to `gate.fail`, and `API_BASE_URL` is pointed at
        // the gate's URL for the rest of the test.
        gate.fail.addAll(Arrays.asList("index/config", "version/check"));
        try {
            Constant.API_BASE_URL = gate.url;
            View mine = mine();
            // The requests run off the main thread, so real time passes before the main looper is
            // idled.
            Thread.sleep(1500);
            idle(100);
            assertEquals(new ArrayList<Throwable>(), crashes);
            mine.findViewById(R.id.btn_update).performClick();
            // With the version check failed, the update button still gives the already-latest
            // toast.
            assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        } finally {
            gate.stop();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void favouritesListClearsAndRefreshesOnEvent() {
        favour("1001");
        favour("1002");
        View mine = mine();
        mine.findViewById(R.id.btn_favor).performClick();
        FavorGoodsActivity favor = start(FavorGoodsActivity.class, nextStarted());
        RecyclerView list = favor.findViewById(R.id.recycler_view);
        View tip = favor.findViewById(R.id.text_favor_tips);
        // Two stored favourites give three rows and hide the empty tip.
        assertEquals(3, waitForRows(list, 0));
        assertEquals(View.GONE, tip.getVisibility());

        favour("1003");
        EventBus.getDefault().post(new FavorEvent(true));
        // After the event the list reloads from the table and grows to four rows.
        assertEquals(4, waitForRows(list, 3));

        clickText(favor, R.string.label_clear);
        // Clearing takes time on the looper before the list empties, the tip shows and the table
        // is empty.
        idle(1500);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertTrue(SQLite.select().from(FavorGoodsData.class).queryList().isEmpty());
    }
}
