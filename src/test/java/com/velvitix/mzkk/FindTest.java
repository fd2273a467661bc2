/*
 * Drives the find tab of MainActivity and the category, category-detail, street and shorts screens
 * it opens, then compares what each list shows with the content server's JSON data. The helpers at
 * the bottom do the work: findPage opens the find tab and waits for its street list to fill. rows
 * reads every adapter position back as text, "ad", "more" or "all". names and goods build the
 * expected lists straight from server.getData(). Push mode is on from AppTestBase, so most
 * expectations put an "ad" row after the tenth item; reviewModeListsHaveNoAdvert switches push
 * mode off first.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.FindInfo;
import com.velvitix.mzkk.ui.find.category.CategoryActivity;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.video.ShortsActivity;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class FindTest extends AppTestBase {

    @Test
    public void findShowsSectionsAndAllListRefreshesToFirstPage() {
        View find = findPage();
        String[] titles = {"分类", "模特", "街拍"};
        int[] ids = {R.id.view_find_category, R.id.view_find_model, R.id.view_find_street};
        for (int i = 0; i < 3; i++) {
            View section = find.findViewById(ids[i]);
            assertEquals(View.VISIBLE, section.getVisibility());
            assertEquals(titles[i], text(section, R.id.tv_title));
        }
        // Of the three sections, the street section's "all" button is the one kept hidden.
        assertEquals(View.GONE, find.findViewById(R.id.view_find_street).findViewById(R.id.btn_all).getVisibility());

        find.findViewById(R.id.view_find_model).findViewById(R.id.btn_all).performClick();
        // nextStarted takes intents off a queue, so each click is read back before the next click
        // to keep the pairs in step.
        Intent models = nextStarted();
        assertTrue(models.getStringExtra("extra_url").endsWith("/api/category/motelist"));
        assertEquals("全部模特", models.getStringExtra("extra_title"));
        find.findViewById(R.id.view_find_category).findViewById(R.id.btn_all).performClick();
        Intent tags = nextStarted();
        assertEquals(CategoryActivity.class.getName(), tags.getComponent().getClassName());
        assertTrue(tags.getStringExtra("extra_url").endsWith("/api/category/taglist"));
        assertEquals("全部分类", tags.getStringExtra("extra_title"));

        // The intent the button produced is reused, so the screen loads from the test server's
        // taglist address.
        Activity category = start(CategoryActivity.class, tags);
        RecyclerView list = category.findViewById(R.id.recycler_view);
        // The counter is registered before the first load so it sees every insert the adapter
        // reports.
        RowCounter counter = new RowCounter(list);
        waitForRows(list, 0);
        // Page 1 is the first ten tag names, the advert and the "more" footer, 12 rows in all; the
        // data file needs at least ten tags.
        List<String> page1 = new ArrayList<>(names("tags").subList(0, 10));
        page1.addAll(Arrays.asList("ad", "more"));
        assertEquals(page1, rows(list, R.id.tv_title));

        scrollToEnd(list);
        // Page 2 arrives once the list has more than 12 rows; with, say, 15 tags the full list is
        // 15 names, "ad" at index 10 and "all", 17 rows.
        waitForRows(list, 12);
        List<String> expected = names("tags");
        expected.add(10, "ad");
        expected.add("all");
        assertEquals(expected, rows(list, R.id.tv_title));
        counter.check();

        // The list is scrolled to the top first, and the refresh then brings it back to exactly
        // the 12 page-1 rows; check() confirms that the removals were reported too.
        list.scrollToPosition(0);
        idle(100);
        ((BGARefreshLayout) category.findViewById(R.id.refresh_layout)).beginRefreshing();
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        idle(500);
        assertEquals(page1, rows(list, R.id.tv_title));
        counter.check();
    }

    @Test
    public void findShowsTheSectionsItHasAndLeavesSafely() {
        // The held find list names only the category and model sections, so the street section is
        // expected to be hidden.
        MocoApplication.getInstance().setFindInfoList(Arrays.asList(new Gson().fromJson(
                "[{\"category_id\":\"10001\",\"name\":\"分类\"},{\"category_id\":\"10002\",\"name\":\"模特\"}]", FindInfo[].class)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.btn_find).performClick();
        idle(100);
        View find = controller.get().getSupportFragmentManager().findFragmentByTag("find").getView();
        int[] ids = {R.id.view_find_category, R.id.view_find_model, R.id.view_find_street};
        assertEquals(View.VISIBLE, find.findViewById(ids[1]).getVisibility());
        assertEquals("模特", text(find.findViewById(ids[1]), R.id.tv_title));
        assertEquals(View.GONE, find.findViewById(ids[2]).getVisibility());

        BGARefreshLayout refresh = find.findViewById(R.id.refresh_layout);
        List<RowCounter> counters = new ArrayList<>();
        for (int id : ids) {
            // A counter is placed on every section's list, the hidden street one included.
            counters.add(new RowCounter(find.findViewById(id).findViewById(R.id.recycler_view)));
        }
        refresh.beginRefreshing();
        // Waiting on the hidden street list shows that it is still filled by the refresh; then
        // each counter must agree with its adapter.
        waitForRows(find.findViewById(ids[2]).findViewById(R.id.recycler_view), 0);
        for (RowCounter counter : counters) {
            counter.check();
        }

        // A second refresh is left running and the activity is destroyed 300 ms in, so its answers
        // land after the views are gone; the test only needs nothing to throw.
        refresh.beginRefreshing();
        idle(300);
        controller.pause().stop().destroy();
        idle(2000);
    }

    @Test
    public void findItemsOpenOnlyTheirGoods() {
        View find = findPage();
        RecyclerView tags = find.findViewById(R.id.view_find_category).findViewById(R.id.recycler_view);
        RecyclerView motes = find.findViewById(R.id.view_find_model).findViewById(R.id.recycler_view);
        RecyclerView streets = find.findViewById(R.id.view_find_street).findViewById(R.id.recycler_view);

        // Position 2 with view id 0 clicks the whole row. goods() matches the quoted "\"3\""
        // inside the field's JSON, so a tag list like ["3","13"] matches but ["13"] does not.
        clickRow(tags, 2, 0);
        Intent tag = nextStarted();
        assertEquals("分类:旗袍", tag.getStringExtra("extra_title"));
        assertEquals(goods("category_tag_ids", "\"3\""), shown(start(CategoryDetailActivity.class, tag)));

        clickRow(motes, 1, 0);
        Intent mote = nextStarted();
        assertEquals(CategoryDetailActivity.class.getName(), mote.getComponent().getClassName());
        assertEquals("模特:苏晴", mote.getStringExtra("extra_title"));
        assertEquals(goods("mote_id", "\"102\""), shown(start(CategoryDetailActivity.class, mote)));

        clickRow(streets, 1, 0);
        Intent street = nextStarted();
        assertEquals("202", street.getStringExtra("street_id"));
        assertEquals(goods("street_id", "\"202\""), shown(start(StreetsActivity.class, street)));

        // Row 4 of the street section opens the shorts screen, not a street list.
        clickRow(streets, 4, 0);
        assertEquals(ShortsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void goodsListsPageWithAdvertInPushMode() {
        List<String> expected = goods("category_tag_ids", "\"1\"");
        expected.add(10, "ad");
        expected.add("all");
        // 12 rows is ten goods, the advert and the "more" footer.
        Activity detail = start(CategoryDetailActivity.class, goodsIntent("category_tag_id=", "1"));
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        RowCounter counter = new RowCounter(list);
        assertEquals(12, waitForRows(list, 0));
        scrollToEnd(list);
        waitForRows(list, 12);
        assertEquals(expected, rows(list, R.id.tv_info));
        counter.check();

        expected = goods("street_id", "\"201\"");
        expected.add(10, "ad");
        expected.add("all");
        list = start(StreetsActivity.class, streetIntent("201")).findViewById(R.id.recycler_view);
        counter = new RowCounter(list);
        assertEquals(12, waitForRows(list, 0));
        JsonElement goods = server.getData().get("goods");
        // With the goods emptied, the next page comes back empty. The test expects the list still
        // to load page 2 once the goods are put back and it is scrolled again.
        server.getData().add("goods", new JsonArray());
        scrollToEnd(list);
        // Real time passes here without running the main looper, which gives the server thread
        // time to answer.
        sleep(1500);
        server.getData().add("goods", goods);
        scrollToEnd(list);
        waitForRows(list, 12);
        assertEquals(expected, rows(list, R.id.tv_info));
        counter.check();
    }

    @Test
    public void lateSecondPageKeepsItsNumberAfterARefresh() throws Exception {
        Gate gate = new Gate();
        try {
            Activity category = start(CategoryActivity.class, new Intent().putExtra("extra_title", "全部分类").putExtra("extra_url",
                    gate.url + "/index.php?s=/api/category/taglist"));
            RecyclerView list = category.findViewById(R.id.recycler_view);
            assertEquals(12, waitForRows(list, 0));
            // The hold is set only after page 1 has loaded, so only the page-2 request waits at
            // the gate.
            gate.hold = "&page=2";
            scrollToEnd(list);
            list.scrollToPosition(0);
            BGARefreshLayout refresh = category.findViewById(R.id.refresh_layout);
            // The refresh asks for page 1 while page 2 is still held.
            refresh.beginRefreshing();
            // The gate opens only after the refresh has finished, so the page-2 answer arrives
            // after page 1.
            waitFor(() -> refresh.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
            gate.open.countDown();
            waitFor(() -> list.getAdapter().getItemCount() != 12);
            idle(500);
            List<String> expected = names("tags");
            expected.add(10, "ad");
            expected.add("all");
            // The late answer must be appended as page 2, which gives the full tag list with the
            // advert and "all".
            assertEquals(expected, rows(list, R.id.tv_title));
        } finally {
            // In finally, the gate's port is closed even when an assertion fails.
            gate.stop();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure rather than ignored.
            throw new AssertionError(e);
        }
    }

    @Test
    public void reviewModeListsHaveNoAdvert() {
        // Push mode is switched off before any screen starts, since each screen is expected to
        // read it when it builds its list.
        Constant.isPush = false;
        Intent tags = new Intent().putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/category/taglist")
                .putExtra("extra_title", "全部分类");
        Activity[] screens = {start(CategoryActivity.class, tags),
                start(CategoryDetailActivity.class, goodsIntent("category_tag_id=", "1")),
                start(StreetsActivity.class, streetIntent("201"))};
        for (Activity screen : screens) {
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            waitForRows(list, 0);
            // Text id 0 reads only the kind of each row; item rows come back as "".
            List<String> rows = rows(list, 0);
            assertEquals(11, rows.size());
            assertFalse(rows.contains("ad"));
            // Review mode expects ten items and the "more" footer at index 10, 11 rows with no
            // advert.
            assertEquals("more", rows.get(10));
        }
    }

    @Test
    public void unknownIdsAndErrorAnswersListNothing() {
        // An id of 999 is expected to match no goods and no street.
        listsNothing(start(CategoryDetailActivity.class, goodsIntent("category_tag_id=", "999")));
        listsNothing(start(StreetsActivity.class, streetIntent("999")));
        // Every later address gets a "/none" prefix; @Before resets the base URL for the next
        // test. The goodsIntent on the last line also picks up this changed base.
        Constant.API_BASE_URL += "/none";
        listsNothing(start(CategoryActivity.class, new Intent().putExtra("extra_title", "全部分类")
                .putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/category/taglist")));
        listsNothing(start(CategoryDetailActivity.class, goodsIntent("mote_id=", "101")));
    }

    /**
     * The screen is expected to list nothing at all, not even a footer row.
     */
    private static void listsNothing(Activity screen) {
        BGARefreshLayout refresh = screen.findViewById(R.id.refresh_layout);
        // The check waits for the refresh to end, so an answer still in flight cannot be mistaken
        // for an empty list.
        waitFor(() -> refresh.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        idle(500);
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    private static View findPage() {
        // A null intent starts the main screen as a launcher would, with no splash data.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_find).performClick();
        View find = main.getSupportFragmentManager().findFragmentByTag("find").getView();
        // The street section is the last one waited on; the other sections are read as they are.
        waitForRows(find.findViewById(R.id.view_find_street).findViewById(R.id.recycler_view), 0);
        return find;
    }

    private static Intent goodsIntent(String filter, String id) {
        // The address ends with the filter key, such as "mote_id=". The id travels separately in
        // "category_tag_id" and doubles as the title.
        return new Intent().putExtra("extra_url", Constant.API_BASE_URL + "/index.php?s=/api/goods/lists&" + filter)
                .putExtra("category_tag_id", id).putExtra("extra_title", id);
    }

    private static Intent streetIntent(String id) {
        // No address is passed; only the street id and title travel with the intent.
        return new Intent().putExtra("street_id", id).putExtra("extra_title", id);
    }

    /** The goods names a goods list shows once loaded (a single page). */
    private static List<String> shown(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitForRows(list, 0);
        List<String> rows = rows(list, R.id.tv_info);
        // A single page must end in the "all" footer; it is removed so only goods names remain.
        assertEquals("all", rows.remove(rows.size() - 1));
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Each row as the user sees it: the given text, "ad", or the footer ("more" or "all"). */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only positions that have been laid out have a holder, so each row is scrolled into
            // view before it is read.
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View textView = textId == 0 ? null : holder.itemView.findViewById(textId);
            // The footer classes are checked first, then a banner view marks an advert, and
            // anything else gives its text or "".
            rows.add(holder instanceof FootBottomViewHolder ? "more" : holder instanceof LoadAllViewHolder ? "all"
                    : holder.itemView.findViewById(R.id.view_banner) != null ? "ad"
                    : textView != null ? ((TextView) textView).getText().toString() : "");
        }
        return rows;
    }

    private static List<String> names(String kind) {
        List<String> names = new ArrayList<>();
        for (JsonElement e : server.getData().getAsJsonArray(kind)) {
            // Each array element must carry a string "name".
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** Names of the server's goods whose field (as JSON) contains the part, newest first as the server lists them. */
    static List<String> goods(String field, String part) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : server.getData().getAsJsonArray("goods")) {
            JsonElement value = e.getAsJsonObject().get(field);
            // The field is matched on its JSON form, so strings, numbers and arrays can all be
            // searched by one substring.
            if (value != null && value.toString().contains(part)) {
                found.add(e.getAsJsonObject());
            }
        }
        // Sorting compares create_time as strings, b against a, so the larger string comes first.
        found.sort((a, b) -> b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString()));
        List<String> names = new ArrayList<>();
        for (JsonObject g : found) {
            names.add(g.get("goods_name").getAsString());
        }
        return names;
    }
}
