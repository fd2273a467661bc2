/*
 * Robolectric tests of the picture detail screen and the Choice list's arrow dialog, run against
 * the test content server and the DBFlow tables. The helpers fetch goods straight from the server
 * over OkHttp, open the detail activity, and wait for its picture list or its long-press dialog.
 * The tests cover the page counter and where advert pages fall among pictures, favouring stored in
 * the database and reflected on the Mine tab, the HD switch being remembered, review mode, and the
 * dialog's favour, unfavour and look buttons. Some tests change shared server data or static flags
 * in `Constant` before opening a screen.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsData;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData;
import com.velvitix.mzkk.bean.dbflow.FavorGoodsData_Table;
import com.velvitix.mzkk.bean.dbflow.HDGoodsData;
import com.velvitix.mzkk.bean.dbflow.HDGoodsData_Table;
import com.velvitix.mzkk.ui.home.push.ChoiceFragment;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ImageDetailTest extends AppTestBase {

    /**
     * Formats a string resource with optional arguments, so expected toast and label texts come
     * from the same resources the app uses.
     */
    private static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the newest toast has this text, so an older toast with other text never
     * satisfies the wait.
     */
    private static void waitForToast(int id) {
        waitFor(() -> string(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * True only when the favourites table holds a row for this goods id; `querySingle` yields null
     * when no row matches.
     */
    private static boolean favoured(String goodsId) {
        return SQLite.select().from(FavorGoodsData.class).where(FavorGoodsData_Table.goodsId.eq(goodsId)).querySingle() != null;
    }

    /**
     * Asks the list endpoint for up to 50 rows (`listRows=50`) and returns the goods whose id
     * matches, so goods outside those rows fail the test with an AssertionError.
     */
    private static Goods serverGoods(String goodsId) throws IOException {
        Request request = new Request.Builder().url(Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&listRows=50").build();
        String json = new OkHttpClient().newCall(request).execute().body().string();
        for (Goods goods : new Gson().fromJson(json, GoodsData.class).getData().getList().getData()) {
            if (goodsId.equals(goods.getGoods_id())) {
                return goods;
            }
        }
        throw new AssertionError("no goods " + goodsId);
    }

    private static ImageDetailActivity openDetail(Goods goods) {
        // `startImageDetail` needs an activity to start from, so a bare Activity is built and set
        // up, and the intent it fires is read back with `nextStarted`.
        ImageDetailActivity.startImageDetail(Robolectric.buildActivity(Activity.class).setup().get(), goods);
        return start(ImageDetailActivity.class, nextStarted());
    }

    private static RecyclerView pictures(ImageDetailActivity detail) {
        RecyclerView pages = detail.findViewById(R.id.recycler_view);
        // Waits for the picture list to get rows, so callers can read the adapter and view holders
        // at once.
        waitForRows(pages, 0);
        return pages;
    }

    /** Pages whose view type differs from the first page's, which is a picture. */
    private static List<Integer> advertPages(RecyclerView pages) {
        List<Integer> adverts = new ArrayList<>();
        RecyclerView.Adapter<?> adapter = pages.getAdapter();
        // An empty adapter skips the loop, so `getItemViewType(0)` is only called when position 0
        // exists.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) != adapter.getItemViewType(0)) {
                adverts.add(i);
            }
        }
        return adverts;
    }

    private static BottomShootDialog longPress(RecyclerView pages) {
        // The view holder at position 0 must already be laid out, which `pictures` waits for; the
        // 100 ms idle lets the dialog show before it is read.
        pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).performLongClick();
        idle(100);
        return (BottomShootDialog) ShadowDialog.getLatestDialog();
    }

    private static RecyclerView choiceList(MainActivity main) {
        // The Choice list is a child fragment of the fragment tagged "home", so it is looked up
        // through that fragment's child manager.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ChoiceFragment) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                waitForRows(list, 0);
                return list;
            }
        }
        throw new AssertionError("no Choice page");
    }

    private static MainActivity startMain() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    private static BottomShootDialog arrowDialog(RecyclerView choice) {
        // Row 1 is the goods the tests later check as "1003" in the favourites table and in the
        // look intent.
        clickRow(choice, 1, R.id.btn_arrow);
        return (BottomShootDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void detailCountsPicturesAndFavourIsStoredCountedOnMineAndShownOnReopening() {
        MainActivity main = startMain();
        // Opening the detail from the Choice list; the intent is kept so the same goods can be
        // reopened below.
        clickRow(choiceList(main), 1, 0);
        Intent intent = nextStarted();
        ImageDetailActivity detail = start(ImageDetailActivity.class, intent);
        RecyclerView pages = pictures(detail);
        // Goods 1003 has three pictures (review mode shows exactly three), so four rows means one
        // advert page, here at the end (position 3).
        assertEquals(4, pages.getAdapter().getItemCount());
        assertEquals(Collections.singletonList(3), advertPages(pages));
        // The counter divides by every row, adverts included, so it starts at "1/4".
        assertEquals("1/4", text(detail, R.id.tv_count));
        pages.smoothScrollToPosition(2);
        // A smooth scroll runs over many frames, so the looper is idled before the counter is
        // read; position 2 reads "3/4".
        idle(2000);
        assertEquals("3/4", text(detail, R.id.tv_count));

        // Taken before favouring, so the test shows the Mine count changing while the detail
        // screen is in front.
        TextView mineCount = main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(R.id.text_favor);
        detail.findViewById(R.id.btn_favor).performClick();
        waitForToast(R.string.text_favor_success);
        assertTrue(favoured("1003"));
        waitFor(() -> string(R.string.text_favor_desc, 1).equals(mineCount.getText().toString()));

        // A fresh detail screen for the same intent must read the stored favourite and show the
        // pressed icon.
        ImageDetailActivity again = start(ImageDetailActivity.class, intent);
        ImageView favour = again.findViewById(R.id.btn_favor);
        assertEquals(R.mipmap.btn_favor_pre, shadowOf(favour.getDrawable()).getCreatedFromResId());
        favour.performClick();
        waitForToast(R.string.text_favor_cancel_success);
        assertFalse(favoured("1003"));
        waitFor(() -> string(R.string.text_favor_desc, 0).equals(mineCount.getText().toString()));
    }

    @Test
    public void hdThroughRewardedAdLoadsHdPicturesIsRememberedAndPictureSaves() throws IOException {
        // The content server prints every request it answers: its log shows which pictures were fetched.
        PrintStream console = System.out;
        // The autoflushing stream makes each server log line visible to the waits below;
        // `System.out` is restored in `finally` even when an assertion fails.
        ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(serverLog, true));
        try {
            Goods goods = serverGoods("1003");
            ImageDetailActivity detail = openDetail(goods);
            pictures(detail);
            // The first open asks for the normal pictures (`isHd=0`).
            assertTrue(serverLog.toString().contains("goods/detail&goods_id=1003&isHd=0"));
            assertFalse(detail.findViewById(R.id.btn_hd).isSelected());
            detail.findViewById(R.id.btn_hd).performClick();
            // The HD click is done once the server log shows the HD picture being fetched.
            waitFor(() -> serverLog.toString().contains("GET /files/p2_hd.png"));
            assertTrue(detail.findViewById(R.id.btn_hd).isSelected());
            // The HD choice is saved per goods in the HD table, which the reopened screen below
            // relies on.
            waitFor(() -> SQLite.select().from(HDGoodsData.class).where(HDGoodsData_Table.goodsId.eq("1003")).querySingle() != null);

            // Clearing the log makes the next check see only requests from the second open.
            serverLog.reset();
            ImageDetailActivity again = openDetail(goods);
            RecyclerView pages = pictures(again);
            // A remembered HD choice makes the detail request ask for `isHd=1` straight away.
            assertTrue(serverLog.toString().contains("goods/detail&goods_id=1003&isHd=1"));
            assertTrue(again.findViewById(R.id.btn_hd).isSelected());
            again.findViewById(R.id.btn_hd).performClick();
            // Clicking HD when it is already on only shows a tip toast.
            assertEquals(string(R.string.text_hd_tips), ShadowToast.getTextOfLatestToast());

            // Storage permissions are granted first so the long-press save can write the picture.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            longPress(pages).findViewById(R.id.btn_download).performClick();
            waitForToast(R.string.text_save_pic_success);
        } finally {
            System.setOut(console);
        }
    }

    @Test
    public void advertPageFollowsEveryTenthPictureWithThreeMoreAndEndsShortLists() throws IOException {
        // Goods 1012 has twelve pictures: ten pictures are not followed by three more, so no
        // advert is inserted mid-list and one advert ends the list at position 12.
        Goods goods = serverGoods("1012");
        RecyclerView pages = pictures(openDetail(goods));
        assertEquals(13, pages.getAdapter().getItemCount());
        assertEquals(Collections.singletonList(12), advertPages(pages));

        JsonObject stored = null;
        for (JsonElement e : server.getData().getAsJsonArray("goods")) {
            if (e.getAsJsonObject().get("goods_id").getAsString().equals("1012")) {
                stored = e.getAsJsonObject();
            }
        }
        JsonArray twelve = stored.getAsJsonArray("images");
        // A deep copy is edited in place of the stored array, so the original twelve images can be
        // put back at the end of the test.
        JsonArray images = twelve.deepCopy();
        stored.add("images", images);
        // Thirteen pictures: the advert moves to position 10, after the tenth picture, with three
        // pictures after it and no advert at the end (14 rows).
        images.add("p0.png");
        ImageDetailActivity detail = openDetail(goods);
        pages = pictures(detail);
        assertEquals(14, pages.getAdapter().getItemCount());
        assertEquals(Collections.singletonList(10), advertPages(pages));
        assertEquals("1/14", text(detail, R.id.tv_count));

        // Twenty-six pictures give 29 rows: pictures 0–9, advert 10, pictures at 11–20, advert 21,
        // pictures at 22–27, and a closing advert at 28.
        images.addAll(twelve);
        images.add("p0.png");
        pages = pictures(openDetail(goods));
        assertEquals(29, pages.getAdapter().getItemCount());
        assertEquals(Arrays.asList(10, 21, 28), advertPages(pages));
        // Puts the original image list back into the shared server data for later tests.
        stored.add("images", twelve);
    }

    @Test
    public void reviewModeShowsPicturesOnlyAndHdFromDialogToastsFailure() throws IOException {
        // With `isPush` false the detail screen runs in review mode, so it shows pictures only.
        Constant.isPush = false;
        ImageDetailActivity detail = openDetail(serverGoods("1003"));
        RecyclerView pages = pictures(detail);
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals(Collections.emptyList(), advertPages(pages));
        assertEquals("1/3", text(detail, R.id.tv_count));

        longPress(pages).findViewById(R.id.btn_hd).performClick();
        // The HD button in the long-press dialog shows the advert-load failure toast in review
        // mode.
        assertEquals(string(R.string.text_load_advert_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choiceArrowDialogFavoursUnfavoursAndLooks() {
        RecyclerView choice = choiceList(startMain());
        BottomShootDialog dialog = arrowDialog(choice);
        TextView favour = dialog.findViewById(R.id.btn_favor);
        // The dialog's favour label depends on the stored state, so before favouring it shows the
        // favour text.
        assertEquals(string(R.string.text_bottom_dialog_favor), favour.getText().toString());
        favour.performClick();
        waitForToast(R.string.text_favor_success);
        assertTrue(favoured("1003"));

        favour = arrowDialog(choice).findViewById(R.id.btn_favor);
        // A fresh dialog for the same row reads the stored favourite and offers unfavouring.
        assertEquals(string(R.string.text_bottom_dialog_un_favor), favour.getText().toString());
        favour.performClick();
        waitForToast(R.string.text_favor_cancel_success);
        assertFalse(favoured("1003"));

        arrowDialog(choice).findViewById(R.id.btn_look).performClick();
        Intent look = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), look.getComponent().getClassName());
        // The look button starts the detail screen with the row's goods id as the `goods_id`
        // extra.
        assertEquals("1003", look.getStringExtra("goods_id"));
    }
}
