/*
 * Tests the short-video feed on the home tab, the grid opened from it and the full-screen player
 * opened from the grid. The feed plays only the row it has settled on. A row's head opens
 * ShortsActivity with the goods, the tapped position, the page and a load-more flag, and a grid
 * cell opens ShortsVideoActivity with its position and the same goods. Both the player and the
 * grid fetch the next page when they reach the end, add its rows once, and then end with a row
 * that says everything has been loaded. twoLoadsAtEnd is shared with SearchTest to start two
 * next-page requests before either one is answered.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.ui.video.ShortsActivity;
import com.velvitix.mzkk.ui.video.ShortsFragment;
import com.velvitix.mzkk.ui.video.ShortsVideoActivity;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;

public class ShortsTest extends AppTestBase {

    private static VideoView video(RecyclerView list, int position) {
        // The row must be laid out and bound, or findViewHolderForAdapterPosition returns null and
        // this throws.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.video_view);
    }

    private static String videoAddress(String goodsId) {
        // This matches the goods_video that the first test rewrites to "<goods_id>.mp4". For
        // example, goods 1001 gives .../files/1001.mp4 on the local test server's port.
        return "http://127.0.0.1:" + server.getPort() + "/files/" + goodsId + ".mp4";
    }

    /**
     * At the end of the list, two short flings each stopped at once: each stop at the bottom asks
     * for the next page a second later, so both loads start in one turn of the main looper, before
     * either answer lands. Then both answers land.
     */
    static void twoLoadsAtEnd(RecyclerView list) throws InterruptedException {
        // Jumps to the last row, then idles 200 ms so the jump is laid out before the flings.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(200);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 1);
            list.stopScroll();
        }
        // Idling 1000 ms runs both delayed requests on the main looper. The sleep then gives the
        // server's two answers real time to arrive before the caller counts rows.
        idle(1000);
        Thread.sleep(1000);
    }

    @Test
    public void shortsTabPlaysSettledPageAndOpensGridAndPlayer() throws InterruptedException {
        // Only goods that already have a video get one rewritten, so each test can predict the
        // video address with videoAddress.
        for (JsonElement e : server.getData().getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.has("goods_video")) {
                g.addProperty("goods_video", g.get("goods_id").getAsString() + ".mp4");
            }
        }
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        ((ViewPager) home.getView().findViewById(R.id.home_view_pager)).setCurrentItem(4);
        idle(100);
        Fragment shorts = null;
        // If no ShortsFragment is attached, shorts stays null and the next line throws.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof ShortsFragment) {
                shorts = f;
            }
        }
        RecyclerView list = shorts.getView().findViewById(R.id.recycler_view);
        RowCounter counter = new RowCounter(list);
        // The feed's first page shows 14 rows.
        assertEquals(14, waitForRows(list, 0));
        counter.check();

        VideoView first = video(list, 0);
        // Row 0 plays goods 1001. Once the list settles on row 1, row 0 is stopped and row 1 plays
        // goods 1002.
        assertEquals(videoAddress("1001"), shadowOf(first).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(first).getCurrentVideoState());
        list.scrollToPosition(1);
        idle(200);
        assertEquals(ShadowVideoView.STOP, shadowOf(first).getCurrentVideoState());
        assertEquals(videoAddress("1002"), shadowOf(video(list, 1)).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video(list, 1)).getCurrentVideoState());

        clickRow(list, 1, R.id.btn_head);
        Intent grid = nextStarted();
        assertEquals(ShortsActivity.class.getName(), grid.getComponent().getClassName());
        // The grid is told position 1, page 1 and that more can be loaded. It gets 13 goods, yet
        // shows 14 rows.
        assertEquals(1, grid.getIntExtra("goods_position", -1));
        assertEquals(1, grid.getIntExtra("goods_page", -1));
        assertTrue(grid.getBooleanExtra("goods_load_more", false));
        ArrayList<Goods> goods = grid.getParcelableArrayListExtra("goods_data");
        assertEquals(13, goods.size());

        ShortsActivity shortsActivity = start(ShortsActivity.class, grid);
        RecyclerView cells = shortsActivity.findViewById(R.id.recycler_view);
        assertEquals(14, waitForRows(cells, 0));
        // Tapping grid row 3 opens the player at position 3 with the same goods list.
        clickRow(cells, 3, 0);
        Intent player = nextStarted();
        assertEquals(ShortsVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(3, player.getIntExtra("goods_position", -1));
        assertEquals(goods, player.getParcelableArrayListExtra("goods_data"));

        ShortsVideoActivity videoActivity = start(ShortsVideoActivity.class, player);
        RecyclerView pages = videoActivity.findViewById(R.id.recycler_view);
        idle(200);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(3);
        assertEquals(goods.get(3).getGoods_name(), ((TextView) page.itemView.findViewById(R.id.tv_desc)).getText().toString());
        // The fourth goods in the list is 1006, and its video starts as soon as the player is
        // idle.
        assertEquals(videoAddress("1006"), shadowOf(video(pages, 3)).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video(pages, 3)).getCurrentVideoState());

        // Page 2, asked for at the end, is appended and nothing more is left to load.
        RowCounter pageCounter = new RowCounter(pages);
        // Scrolling to the end loads page 2, which takes the player from 14 to 22 rows.
        scrollToEnd(pages);
        assertEquals(22, waitForRows(pages, 14));
        pageCounter.check();
        // Row 21, the last one, is the load-all row, so nothing more is fetched.
        pages.scrollToPosition(21);
        idle(200);
        assertTrue(pages.findViewHolderForAdapterPosition(21) instanceof LoadAllViewHolder);

        // The grid opened from goods further down the feed shows them, below its first screen.
        clickRow(list, 9, R.id.btn_head);
        RecyclerView tapped = start(ShortsActivity.class, nextStarted()).findViewById(R.id.recycler_view);
        idle(200);
        View cell = tapped.getLayoutManager().findViewByPosition(9);
        // Cell 9 must be fully inside the grid's visible height, so the grid has scrolled to the
        // tapped goods.
        assertTrue(cell != null && cell.getTop() >= 0 && cell.getBottom() <= tapped.getHeight());
    }

    @Test
    public void shortsGridFromFindLoadsEachPageOnce() throws InterruptedException {
        // Find opens the grid without goods, so the first page lands on an empty list.
        ShortsActivity grid = start(ShortsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShortsActivity.class));
        RecyclerView cells = grid.findViewById(R.id.recycler_view);
        RowCounter counter = new RowCounter(cells);
        assertEquals(14, waitForRows(cells, 0));
        counter.check();

        // Page 2, asked for twice at the end, is appended once; the player opened from a cell
        // goes on after page 2, with nothing more to load.
        twoLoadsAtEnd(cells);
        // There are 22 rows after two requests, so page 2 was added once.
        assertEquals(22, waitForRows(cells, 14));
        counter.check();
        clickRow(cells, 20, 0);
        Intent player = nextStarted();
        // A player opened from cell 20 is on page 2 and has load-more false, because page 2 was
        // the last.
        assertEquals(2, player.getIntExtra("goods_page", -1));
        assertFalse(player.getBooleanExtra("goods_load_more", true));
    }
}
