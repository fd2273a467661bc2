/*
 * Exercises the four home feeds in MainActivity's pager (Choice, Last, Hots and Street), both
 * through the screen and through their view models directly. splash() runs SplashActivity until
 * the application holds a Choice page and a find list, then returns the intent it started for the
 * main screen. list() waits for a pager page's view. Two tests send their requests through Gate to
 * fail page 2 once or hold it back. onlyPage, adverts and assertJoined check the data the view
 * models deliver.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.bean.Goods;
import com.velvitix.mzkk.bean.GoodsInfo;
import com.velvitix.mzkk.ui.find.category.CategoryDetailActivity;
import com.velvitix.mzkk.ui.find.street.StreetsActivity;
import com.velvitix.mzkk.ui.home.push.ChoiceViewModel;
import com.velvitix.mzkk.ui.home.push.HotsViewModel;
import com.velvitix.mzkk.ui.home.push.LastViewModel;
import com.velvitix.mzkk.ui.home.push.StreetViewModel;
import com.velvitix.mzkk.ui.image.ImageDetailActivity;
import com.velvitix.mzkk.ui.splash.SplashActivity;
import com.velvitix.mzkk.ui.widget.BottomShootDialog;
import com.velvitix.mzkk.ui.widget.FootBottomViewHolder;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public class HomeTest extends AppTestBase {

    @Test
    public void pushHomeShowsFeedsAndOpensDetails() {
        // splash(true) keeps the Choice page the splash fetched, so the first list shows it.
        ViewPager pager = startMain().findViewById(R.id.home_view_pager);
        RecyclerView choice = list(pager, 0);
        // 12 rows here ends in the "more" footer at index 11.
        assertEquals(12, waitForRows(choice, 0));
        assertEquals("林小雨", rowText(choice, 0, R.id.tv_name));

        clickRow(choice, 0, 0);
        Intent detail = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("goods_id"));
        // The goods id is passed both as a string extra and inside the parcelable goods.
        assertEquals("1001", ((Goods) detail.getParcelableExtra("goods")).getGoods_id());

        clickRow(choice, 0, R.id.btn_arrow);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomShootDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed so the next clicks reach the list.
        ShadowDialog.getLatestDialog().dismiss();

        clickRow(choice, 0, R.id.btn_head_layout);
        Intent model = nextStarted();
        assertEquals(CategoryDetailActivity.class.getName(), model.getComponent().getClassName());
        // The model screen reuses the goods-list address ending in "mote_id=", with the model id
        // in "category_tag_id".
        assertTrue(model.getStringExtra("extra_url").endsWith("mote_id="));
        assertEquals("101", model.getStringExtra("category_tag_id"));
        assertEquals("模特:林小雨", model.getStringExtra("extra_title"));

        assertTrue(row(choice, 11) instanceof FootBottomViewHolder);
        scrollToEnd(choice);
        // After paging there are 21 rows; row 11 now holds a goods item and the "all" footer sits
        // at index 20.
        assertEquals(21, waitForRows(choice, 12));
        assertEquals("杨紫萱", rowText(choice, 11, R.id.tv_name));
        assertTrue(row(choice, 20) instanceof LoadAllViewHolder);

        assertEquals(12, waitForRows(list(pager, 1), 0));
        RecyclerView hots = list(pager, 2);
        assertEquals(12, waitForRows(hots, 0));
        // Hots rows are numbered from 1 in tv_order.
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), rowText(hots, i, R.id.tv_order));
        }

        RecyclerView street = list(pager, 3);
        assertEquals(12, waitForRows(street, 0));
        clickRow(street, 2, R.id.card_view2);
        Intent picture = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("1003", picture.getStringExtra("goods_id"));
        // The clicked card is reported as goods_position 1 within its row.
        assertEquals(1, picture.getIntExtra("goods_position", -1));
        clickRow(street, 2, R.id.btn_head_layout);
        Intent streets = nextStarted();
        assertEquals(StreetsActivity.class.getName(), streets.getComponent().getClassName());
        assertEquals("201", streets.getStringExtra("street_id"));
    }

    @Test
    public void homeListsPlaceAdvertsJoinMotesAndStopPaging() {
        // A page size of 30 makes page 1 the last page for every list, so onlyPage sees no more to
        // load.
        server.getData().addProperty("list_rows", 30);
        ChoiceViewModel choice = new ChoiceViewModel();
        List<Goods> chosen = onlyPage(choice::getGoodsData, choice::isLoadMore);
        // Choice places adverts at indexes 9 and 19; Last and Hots put theirs at 30, after all
        // thirty goods.
        assertEquals(Arrays.asList(9, 19), adverts(chosen));
        assertJoined(chosen);

        LastViewModel last = new LastViewModel();
        List<Goods> news = onlyPage(last::getGoodsData, last::isLoadMore);
        assertEquals(Arrays.asList(30), adverts(news));
        assertJoined(news);

        HotsViewModel hots = new HotsViewModel();
        List<Goods> hot = onlyPage(hots::getGoodsData, hots::isLoadMore);
        assertEquals(Arrays.asList(30), adverts(hot));
        assertJoined(hot);

        StreetViewModel streets = new StreetViewModel();
        assertEquals(Arrays.asList(26), adverts(onlyPage(streets::getGoodsData, streets::isLoadMore)));
    }

    /**
     * Choice (without held goods, so it loads page 1 itself), Last, Hots and Street load page 1
     * into empty lists; page 2 fails once, and the next scrolls load page 2 and every page after
     * it. Each list reports the rows it inserts (Street's adapter lives in ui/adapter).
     */
    @Test
    public void homeListsReportRowsAndAskAgainForAFailedPage() throws IOException {
        Gate gate = new Gate();
        Intent intent = splash(false);
        // The gate is set as the base only after the splash, so the splash's own requests go
        // straight to the server.
        Constant.API_BASE_URL = gate.url;
        ViewPager pager = start(MainActivity.class, intent).findViewById(R.id.home_view_pager);
        // These are the final row counts of Choice, Last, Hots and Street, footers included.
        int[] all = {21, 34, 34, 29};
        RecyclerView[] lists = new RecyclerView[4];
        RowCounter[] counters = new RowCounter[3];
        for (int i = 0; i < 4; i++) {
            lists[i] = list(pager, i);
            // Every list must start empty, so all of its rows come from inserts the counter sees.
            assertEquals(0, lists[i].getAdapter().getItemCount());
            if (i < 3) {
                counters[i] = new RowCounter(lists[i]);
            }
        }
        for (int i = 0; i < 4; i++) {
            int rows = waitForRows(lists[i], 0);
            gate.fail.add("page=2");
            scrollToEnd(lists[i]);
            // The fail entry leaves the set only when the gate has sent its 502, so the next
            // scroll is a retry of page 2.
            waitFor(() -> gate.fail.isEmpty());
            while (rows < all[i]) {
                scrollToEnd(lists[i]);
                // waitForRows needs the count to grow, so a list that stopped asking after the
                // failure would time out here.
                rows = waitForRows(lists[i], rows);
            }
            // Equality also catches a list that loaded past the expected total.
            assertEquals(all[i], rows);
            if (i < 3) {
                counters[i].check();
            }
        }
        assertTrue(row(lists[0], 20) instanceof LoadAllViewHolder);
        gate.stop();
    }

    /** Page 2 answered after a refresh has asked for page 1 again is still stamped page 2. */
    @Test
    public void lateChoicePageKeepsItsNumber() throws IOException {
        Gate gate = new Gate();
        Constant.API_BASE_URL = gate.url;
        ChoiceViewModel choice = new ChoiceViewModel();
        List<String> pages = new ArrayList<>();
        // Each value the live data delivers records its page number.
        choice.getGoodsData().observeForever(info -> pages.add(info.getCurrent_page()));
        waitFor(() -> pages.size() == 1);
        gate.hold = "page=2";
        // This asks for page 2, which the gate holds.
        choice.getGoodsData();
        choice.refreshData();
        // After refreshData, this asks for page 1 again, and that answer arrives second.
        choice.getGoodsData();
        waitFor(() -> pages.size() == 2);
        gate.open.countDown();
        waitFor(() -> pages.size() == 3);
        // The late page 2 arrives third and must still carry "2".
        assertEquals(Arrays.asList("1", "1", "2"), pages);
        gate.stop();
    }

    /** The four lists are left (views destroyed) within the second after they began refreshing. */
    @Test
    public void leavingDuringTheFirstRefreshIsSafe() {
        MainActivity main = start(MainActivity.class, splash(false));
        ViewPager pager = main.findViewById(R.id.home_view_pager);
        List<Fragment> lists = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // list() waits until each page's fragment has a view before the fragments are removed.
            list(pager, i);
            lists.add(((FragmentPagerAdapter) pager.getAdapter()).getItem(i));
        }
        FragmentTransaction leave = lists.get(0).getParentFragmentManager().beginTransaction();
        for (Fragment list : lists) {
            leave.remove(list);
        }
        // All four fragments are removed in one immediate transaction while their first loads may
        // still be running.
        leave.commitNow();
        // Two seconds let pending answers and posted loads run against the removed fragments.
        idle(2000);
        for (Fragment list : lists) {
            assertTrue(list.getView() == null);
        }
    }

    private static MainActivity startMain() {
        return start(MainActivity.class, splash(true));
    }

    /** Runs the splash until it opens the main screen; held false drops the Choice page it got. */
    private static Intent splash(boolean held) {
        start(SplashActivity.class, null);
        // The splash is done once the application holds both the Choice page and the find list.
        waitFor(() -> MocoApplication.getInstance().getChoiceGoodsInfo() != null
                && MocoApplication.getInstance().getFindInfoList() != null);
        // Idling lets the splash post its start of the main screen, which nextStarted then
        // returns.
        idle(2000);
        if (!held) {
            MocoApplication.getInstance().setChoiceGoodsInfo(null);
        }
        return nextStarted();
    }

    static RecyclerView list(ViewPager pager, int page) {
        waitFor(() -> pager.getAdapter() != null);
        // The test relies on getItem returning the fragment whose view the pager shows.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        waitFor(() -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling first lets the position be laid out; a position with no bound holder returns
        // null.
        list.scrollToPosition(position);
        idle(200);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String rowText(RecyclerView list, int position, int viewId) {
        TextView view = row(list, position).itemView.findViewById(viewId);
        return view.getText().toString();
    }

    /**
     * Loads pages 1 and 2 as the fragments do, with a page size that makes page 1 the last one:
     * neither the last page nor the empty page after it leaves more to load. Returns page 1.
     */
    static List<Goods> onlyPage(Supplier<LiveData<GoodsInfo>> next, BooleanSupplier loadMore) {
        List<GoodsInfo> pages = new ArrayList<>();
        next.get().observeForever(pages::add);
        waitFor(() -> pages.size() == 1);
        // Page 1 alone already turns loadMore off, because it is the last page.
        assertFalse(loadMore.getAsBoolean());
        next.get();
        waitFor(() -> pages.size() == 2);
        // The second call still delivers a page, which is empty, and loadMore stays off.
        assertTrue(pages.get(1).getData().isEmpty());
        assertFalse(loadMore.getAsBoolean());
        return pages.get(0).getData();
    }

    static List<Integer> adverts(List<Goods> goods) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < goods.size(); i++) {
            // The indexes of advert items are collected, for example [9, 19] for Choice with
            // thirty goods.
            if (goods.get(i).isAdvert()) {
                positions.add(i);
            }
        }
        return positions;
    }

    private static void assertJoined(List<Goods> goods) {
        for (Goods item : goods) {
            if (!item.isAdvert()) {
                // Every goods item must carry its model object, with the same mote id as the item.
                assertEquals(item.getMote_id(), item.getMote().getMote_id());
            }
        }
    }
}
