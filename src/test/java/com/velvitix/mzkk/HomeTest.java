package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public class HomeTest extends AppTestBase {

    @Test
    public void pushHomeShowsFeedsAndOpensDetails() {
        ViewPager pager = startMain().findViewById(R.id.home_view_pager);
        RecyclerView choice = list(pager, 0);
        assertEquals(12, waitForRows(choice, 0));
        assertEquals("林小雨", rowText(choice, 0, R.id.tv_name));

        clickRow(choice, 0, 0);
        Intent detail = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("goods_id"));
        assertEquals("1001", ((Goods) detail.getParcelableExtra("goods")).getGoods_id());

        clickRow(choice, 0, R.id.btn_arrow);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomShootDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        clickRow(choice, 0, R.id.btn_head_layout);
        Intent model = nextStarted();
        assertEquals(CategoryDetailActivity.class.getName(), model.getComponent().getClassName());
        assertTrue(model.getStringExtra("extra_url").endsWith("mote_id="));
        assertEquals("101", model.getStringExtra("category_tag_id"));
        assertEquals("模特:林小雨", model.getStringExtra("extra_title"));

        assertTrue(row(choice, 11) instanceof FootBottomViewHolder);
        scrollToEnd(choice);
        assertEquals(21, waitForRows(choice, 12));
        assertEquals("杨紫萱", rowText(choice, 11, R.id.tv_name));
        assertTrue(row(choice, 20) instanceof LoadAllViewHolder);

        assertEquals(12, waitForRows(list(pager, 1), 0));
        RecyclerView hots = list(pager, 2);
        assertEquals(12, waitForRows(hots, 0));
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), rowText(hots, i, R.id.tv_order));
        }

        RecyclerView street = list(pager, 3);
        assertEquals(12, waitForRows(street, 0));
        clickRow(street, 2, R.id.card_view2);
        Intent picture = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals("1003", picture.getStringExtra("goods_id"));
        assertEquals(1, picture.getIntExtra("goods_position", -1));
        clickRow(street, 2, R.id.btn_head_layout);
        Intent streets = nextStarted();
        assertEquals(StreetsActivity.class.getName(), streets.getComponent().getClassName());
        assertEquals("201", streets.getStringExtra("street_id"));
    }

    @Test
    public void homeListsPlaceAdvertsJoinMotesAndStopPaging() {
        server.getData().addProperty("list_rows", 30);
        ChoiceViewModel choice = new ChoiceViewModel();
        List<Goods> chosen = onlyPage(choice::getGoodsData, choice::isLoadMore);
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

    private static MainActivity startMain() {
        start(SplashActivity.class, null);
        waitFor(() -> MocoApplication.getInstance().getChoiceGoodsInfo() != null);
        idle(2000);
        return start(MainActivity.class, nextStarted());
    }

    static RecyclerView list(ViewPager pager, int page) {
        waitFor(() -> pager.getAdapter() != null);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page);
        waitFor(() -> fragment.getView() != null);
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(200);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String rowText(RecyclerView list, int position, int viewId) {
        View view = row(list, position).itemView.findViewById(viewId);
        return ((TextView) view).getText().toString();
    }

    /**
     * Loads pages 1 and 2 as the fragments do, with a page size that makes page 1 the last one:
     * neither the last page nor the empty page after it leaves more to load. Returns page 1.
     */
    static List<Goods> onlyPage(Supplier<LiveData<GoodsInfo>> next, BooleanSupplier loadMore) {
        List<GoodsInfo> pages = new ArrayList<>();
        next.get().observeForever(pages::add);
        waitFor(() -> pages.size() == 1);
        assertFalse(loadMore.getAsBoolean());
        next.get();
        waitFor(() -> pages.size() == 2);
        assertTrue(pages.get(1).getData().isEmpty());
        assertFalse(loadMore.getAsBoolean());
        return pages.get(0).getData();
    }

    static List<Integer> adverts(List<Goods> goods) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < goods.size(); i++) {
            if (goods.get(i).isAdvert()) {
                positions.add(i);
            }
        }
        return positions;
    }

    private static void assertJoined(List<Goods> goods) {
        for (Goods item : goods) {
            if (!item.isAdvert()) {
                assertEquals(item.getMote_id(), item.getMote().getMote_id());
            }
        }
    }
}
