/*
 * Robolectric tests of review mode, which the splash screen enters when the server's version
 * status is "0", leaving `Constant.isPush` false. They check that home holds the four review
 * fragments with filled lists, that preloaded and view-model pages carry no adverts, and that
 * paging and pull-to-refresh report their row changes to the list. They also check that tearing
 * home down while refreshes are running does not crash. Several steps edit the shared server JSON
 * (`choice`, `create_time`, `list_rows`) and then put the values back.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.category.VerifyCategoryDetailRecyclerAdapter;
import com.velvitix.mzkk.ui.home.push.ChoiceViewModel;
import com.velvitix.mzkk.ui.home.push.HotsViewModel;
import com.velvitix.mzkk.ui.home.push.LastViewModel;
import com.velvitix.mzkk.ui.home.push.StreetViewModel;
import com.velvitix.mzkk.ui.home.verify.VerifyChoiceFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyHotsFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyLastFragment;
import com.velvitix.mzkk.ui.home.verify.VerifyStreetFragment;
import com.velvitix.mzkk.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class ReviewModeTest extends AppTestBase {

    @Test
    public void homeHoldsTheFourReviewPagesEachFilled() {
        startSplashInReview();
        // Two seconds of idling let the splash finish and start `MainActivity`, read with
        // `nextStarted`.
        idle(2000);
        ViewPager pager = start(MainActivity.class, nextStarted()).findViewById(R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        Class<?>[] kinds = {VerifyChoiceFragment.class, VerifyLastFragment.class,
                VerifyHotsFragment.class, VerifyStreetFragment.class};
        assertEquals(kinds.length, pages.getCount());
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], pages.getItem(i).getClass());
            // Choice shows 5 rows on its first page; the other three lists show 11.
            assertEquals(i == 0 ? 5 : 11, waitForRows(HomeTest.list(pager, i), 0));
        }

        RecyclerView choice = HomeTest.list(pager, 0);
        // Scrolling to the end loads Choice's second page, growing it from 5 to 8 rows.
        scrollToEnd(choice);
        waitFor(() -> choice.getAdapter().getItemCount() > 5);
        idle(500);
        assertEquals(8, choice.getAdapter().getItemCount());

        // A pull-to-refresh whose page 1 starts with other goods rewrites the first row in place.
        JsonObject first = server.getData().getAsJsonArray("goods").get(0).getAsJsonObject();
        // Unchoosing the first goods changes which goods start page 1; it is set back after the
        // refresh.
        first.addProperty("choice", 0);
        HomeTest.row(choice, 0);
        refreshLayout(pages, 0).beginRefreshing();
        waitFor(() -> "苏晴".equals(HomeTest.rowText(choice, 0, R.id.tv_name_1)));
        first.addProperty("choice", 1);

        Intent intent = new Intent(MocoApplication.getInstance(), CategoryDetailActivity.class);
        // The category screen is opened directly with the extras it reads, and in review mode it
        // uses the review adapter with three rows.
        intent.putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&mote_id=");
        intent.putExtra("category_tag_id", "102");
        intent.putExtra("extra_title", "明星:苏晴");
        RecyclerView grid = start(CategoryDetailActivity.class, intent).findViewById(R.id.recycler_view);
        assertEquals(3, waitForRows(grid, 0));
        assertTrue(grid.getAdapter() instanceof VerifyCategoryDetailRecyclerAdapter);
    }

    @Test
    public void reviewListsHoldNoAdverts() {
        // With 30 rows a page the preloaded Choice page holds 18 goods, and none of them is an
        // advert.
        server.getData().addProperty("list_rows", 30);
        startSplashInReview();
        List<Goods> preloaded = MocoApplication.getInstance().getChoiceGoodsInfo().getData();
        assertEquals(18, preloaded.size());
        assertTrue(HomeTest.adverts(preloaded).isEmpty());

        ChoiceViewModel choice = new ChoiceViewModel();
        // Each view model's single page is loaded and checked for adverts.
        assertTrue(HomeTest.adverts(HomeTest.onlyPage(choice::getGoodsData, choice::isLoadMore)).isEmpty());
        LastViewModel last = new LastViewModel();
        assertTrue(HomeTest.adverts(HomeTest.onlyPage(last::getGoodsData, last::isLoadMore)).isEmpty());
        HotsViewModel hots = new HotsViewModel();
        assertTrue(HomeTest.adverts(HomeTest.onlyPage(hots::getGoodsData, hots::isLoadMore)).isEmpty());
        StreetViewModel streets = new StreetViewModel();
        assertTrue(HomeTest.adverts(HomeTest.onlyPage(streets::getGoodsData, streets::isLoadMore)).isEmpty());
    }

    @Test
    public void reviewListsReportTheirRowsToTheList() {
        startSplashInReview();
        idle(2000);
        ViewPager pager = start(MainActivity.class, nextStarted()).findViewById(R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Choice, Last and Hots append page 2 as inserted rows.
        for (int i = 0; i < 3; i++) {
            RecyclerView list = HomeTest.list(pager, i);
            int shown = waitForRows(list, 0);
            RowCounter rows = new RowCounter(list);
            scrollToEnd(list);
            // Page 2 takes Choice from 5 to 8 rows and the other lists from the shown count to 21.
            assertEquals(i == 0 ? 8 : 21, waitForRows(list, shown));
            rows.check();
        }

        // Choice page 1 loses its first seven goods, so two of its new rows equal stale rows of
        // page 2; then, with 30 rows a page, page 1 holds more rows than are shown.
        RecyclerView choice = HomeTest.list(pager, 0);
        RowCounter rows = new RowCounter(choice);
        JsonArray goods = server.getData().getAsJsonArray("goods");
        List<JsonObject> unchosen = new ArrayList<>();
        // Unchooses the first seven chosen goods; they are chosen again at the loop further down.
        for (int i = 0; unchosen.size() < 7; i++) {
            if (goods.get(i).getAsJsonObject().get("choice").getAsInt() == 1) {
                unchosen.add(goods.get(i).getAsJsonObject());
                unchosen.get(unchosen.size() - 1).addProperty("choice", 0);
            }
        }
        refreshLayout(pages, 0).beginRefreshing();
        waitFor(() -> "刘诗涵".equals(HomeTest.rowText(choice, 0, R.id.tv_name_1)));
        rows.check();
        // After the refresh Choice's row count is back to 5.
        assertEquals(5, choice.getAdapter().getItemCount());
        for (JsonObject g : unchosen) {
            g.addProperty("choice", 1);
        }
        // With 30 rows a page, the refresh returns more than the shown rows, leaving 7;
        // `list_rows` is removed afterwards so later steps use the default page size.
        server.getData().addProperty("list_rows", 30);
        refreshLayout(pages, 0).beginRefreshing();
        waitFor(() -> "林小雨".equals(HomeTest.rowText(choice, 0, R.id.tv_name_1)));
        rows.check();
        assertEquals(7, choice.getAdapter().getItemCount());
        server.getData().remove("list_rows");

        // A Last refresh whose page 1 holds goods not shown replaces the 20 rows with 10.
        RecyclerView last = HomeTest.list(pager, 1);
        rows = new RowCounter(last);
        JsonObject oldest = goods.get(0).getAsJsonObject();
        for (JsonElement g : goods) {
            // `create_time` strings compare as text; in this zero-padded format text order matches
            // time order, so the smallest one is the oldest.
            if (g.getAsJsonObject().get("create_time").getAsString().compareTo(oldest.get("create_time").getAsString()) < 0) {
                oldest = g.getAsJsonObject();
            }
        }
        String time = oldest.get("create_time").getAsString();
        // Moving the oldest goods to a later time puts goods not shown onto page 1; the old time
        // is restored after the refresh.
        oldest.addProperty("create_time", "2100-01-01 00:00:00");
        refreshLayout(pages, 1).beginRefreshing();
        // The refresh is done when the list holds 11 rows instead of 21.
        waitFor(() -> last.getAdapter().getItemCount() == 11);
        idle(500);
        oldest.addProperty("create_time", time);
        rows.check();
    }

    @Test
    public void leavingHomeWithinASecondOfARefreshDoesNotCrash() {
        startSplashInReview();
        idle(2000);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        ViewPager pager = main.get().findViewById(R.id.home_view_pager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            waitForRows(HomeTest.list(pager, i), 0);
        }
        for (int i = 0; i < pages.getCount(); i++) {
            // Refreshes are started on all four lists before leaving home.
            refreshLayout(pages, i).beginRefreshing();
        }
        idle(100);
        // The activity is destroyed while responses may still be pending, then the looper idles so
        // late responses arrive after destruction; the test passes when nothing throws.
        main.pause().stop().destroy();
        idle(2000);
    }

    private static BGARefreshLayout refreshLayout(FragmentPagerAdapter pages, int page) {
        // The refresh layout lives in the view of the pager's fragment at that position.
        return pages.getItem(page).getView().findViewById(R.id.refresh_layout);
    }

    private static void startSplashInReview() {
        // Status "0" from the version check makes the splash choose review mode, which the
        // `isPush` check confirms once the Choice goods are preloaded.
        server.getData().getAsJsonObject("version").addProperty("status", "0");
        start(SplashActivity.class, null);
        waitFor(() -> MocoApplication.getInstance().getChoiceGoodsInfo() != null);
        assertFalse(Constant.isPush);
    }
}
