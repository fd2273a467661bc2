/*
 * Tests the search flow, from the search boxes on the find and mine pages through the search
 * results screen. The helper search types into a page's box and captures the intent that is
 * started. Each test then starts SearchActivity from that intent, or from one it builds itself.
 * The results list then shows the matching goods or, when nothing matches, an empty view and no
 * rows. The paging test uses ShortsTest.twoLoadsAtEnd to ask for the next page twice and checks
 * that the page is added only once.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitix.mzkk.ui.search.SearchActivity;

import org.junit.Test;

import java.util.List;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

public class SearchTest extends AppTestBase {

    @Test
    public void searchFromFindAndFromMine() {
        MainActivity main = start(MainActivity.class, null);
        // The search helper looks up the fragment tagged "find", so the find page is shown first
        // to give that fragment a view with a search box.
        main.findViewById(R.id.btn_find).performClick();
        Intent found = search(main, "find", "旗袍");
        Activity result = start(SearchActivity.class, found);
        assertEquals("搜索：旗袍", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = result.findViewById(R.id.recycler_view);
        waitForRows(list, 0);
        // The expected rows are the goods whose goods_name matches the word, in order, followed by
        // one last row read as "all".
        List<String> expected = FindTest.goods("goods_name", "旗袍");
        expected.add("all");
        assertEquals(expected, FindTest.rows(list, R.id.tv_info));
        assertEquals(View.GONE, result.findViewById(R.id.search_none).getVisibility());

        main.findViewById(R.id.btn_mine).performClick();
        Activity none = start(SearchActivity.class, search(main, "mine", "没有这个词"));
        BGARefreshLayout refresh = none.findViewById(R.id.refresh_layout);
        // With no match there may be no rows to wait for, so the test waits for the refresh to end
        // and then idles 500 ms before it reads the empty view.
        waitFor(() -> refresh.getCurrentRefreshStatus() != BGARefreshLayout.RefreshStatus.REFRESHING);
        idle(500);
        assertEquals(View.VISIBLE, none.findViewById(R.id.search_none).getVisibility());
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The next page, asked for twice at the end, is appended once and is the last. */
    @Test
    public void searchPagesToTheLast() throws InterruptedException {
        List<String> expected = FindTest.goods("goods_name", "林小雨");
        // The ad row goes in at index 10, after the tenth matching goods, and "all" closes the
        // list.
        expected.add(10, "ad");
        expected.add("all");
        Activity result = start(SearchActivity.class, new Intent().putExtra("extra_title", "林小雨"));
        RecyclerView list = result.findViewById(R.id.recycler_view);
        // The first page gives 12 rows.
        assertEquals(12, waitForRows(list, 0));
        ShortsTest.twoLoadsAtEnd(list);
        // Waits for rows beyond the 12 that are already shown.
        waitForRows(list, 12);
        // The expected list must match exactly, so if page 2 were added twice the extra rows would
        // make this fail.
        assertEquals(expected, FindTest.rows(list, R.id.tv_info));
        assertEquals(View.GONE, result.findViewById(R.id.search_none).getVisibility());
    }

    /** Types into the page's search box and presses the search key: empty input opens nothing. */
    private static Intent search(MainActivity main, String page, String word) {
        EditText box = main.getSupportFragmentManager().findFragmentByTag(page).getView().findViewById(R.id.edit_search);
        // An empty word followed by the search key must start no activity. The later nextStarted
        // call then returns the intent from the real search.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(nextStarted());
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The box is cleared once a word has been searched.
        assertEquals("", box.getText().toString());
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The word goes out as "extra_title", which the tests pass straight to SearchActivity.
        assertEquals(word, intent.getStringExtra("extra_title"));
        return intent;
    }
}
