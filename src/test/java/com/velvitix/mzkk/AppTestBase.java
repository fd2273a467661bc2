package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.server.ContentServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Runs the app under Robolectric against the content-server stand-in, started once per test class
 * on a free port, with push mode on as a fresh version check leaves it. A test may change the
 * server's data (version status, "list_rows" page size); each test starts from the data file's.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ContentServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = ContentServer.start(0);
        }
        server.getData().getAsJsonObject("version").addProperty("status", "1");
        server.getData().remove("list_rows");
        Constant.API_BASE_URL = "http://127.0.0.1:" + server.getPort();
        Constant.isPush = true;
        MocoApplication.getInstance().setChoiceGoodsInfo(null);
        MocoApplication.getInstance().setFindInfoList(null);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Lets time pass on the main looper (the app's postDelayed loads) while other threads work. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("the app did not get there in time");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The next activity that the app asked to start, from any of its contexts. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the list shows more than `rows` rows, and returns how many it shows. */
    protected static int waitForRows(RecyclerView list, int rows) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > rows);
        idle(500);
        return list.getAdapter().getItemCount();
    }

    /** Scrolls from the top to the last row as a user does, which asks for the next page. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(0);
        idle(100);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2000);
    }

    /** Clicks the view with the given id in the row at the given position (the row itself for 0). */
    protected static void clickRow(RecyclerView list, int position, int viewId) {
        list.scrollToPosition(position);
        idle(200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View view = viewId == 0 ? holder.itemView : holder.itemView.findViewById(viewId);
        view.performClick();
        idle(200);
    }

    /**
     * Stands between the app and the content server (point Constant.API_BASE_URL or a screen's
     * address at url): forwards each request, holds back those whose address holds `hold` until
     * `open`, and answers the next request whose address holds one of `fail` with an error page,
     * taking that entry out of `fail`.
     */
    protected static class Gate {
        public final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        public final String url = "http://127.0.0.1:" + http.getAddress().getPort();
        public final CountDownLatch open = new CountDownLatch(1);
        public final Set<String> fail = ConcurrentHashMap.newKeySet();
        public volatile String hold;

        public Gate() throws IOException {
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", exchange -> {
                String address = exchange.getRequestURI().toString();
                int code = 200;
                byte[] body = null;
                for (String route : fail) {
                    if (address.contains(route) && fail.remove(route)) {
                        code = 502;
                        body = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
                    }
                }
                if (body == null) {
                    try {
                        if (hold != null && address.contains(hold)) {
                            open.await();
                        }
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + address).openStream()) {
                        body = in.readAllBytes();
                    }
                }
                exchange.sendResponseHeaders(code, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            http.start();
        }

        public void stop() {
            http.stop(0);
        }
    }

    /**
     * Follows what an adapter reports to its list. check() fails when the reported inserts and
     * removals don't add up to the adapter's row count; a change reported past the last row fails
     * at once.
     */
    protected static class RowCounter extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter<?> adapter;
        private int rows;

        public RowCounter(RecyclerView list) {
            adapter = list.getAdapter();
            rows = adapter.getItemCount();
            adapter.registerAdapterDataObserver(this);
        }

        @Override
        public void onChanged() {
            rows = adapter.getItemCount();
        }

        @Override
        public void onItemRangeChanged(int start, int count) {
            assertTrue("rows " + start + "+" + count + " changed past the end " + rows,
                    start >= 0 && start + count <= rows);
        }

        @Override
        public void onItemRangeInserted(int start, int count) {
            rows += count;
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            rows -= count;
        }

        public void check() {
            assertEquals("rows reported to the list", adapter.getItemCount(), rows);
        }
    }
}
