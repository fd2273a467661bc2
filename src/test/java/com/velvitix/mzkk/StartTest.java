package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.ui.splash.SplashActivity;
import com.velvitix.mzkk.util.SharedPreferencesUtil;

import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StartTest extends AppTestBase {

    /**
     * A server before the content server that answers the given routes with an error page and
     * sends every other request on to the content server. Stop it when done.
     */
    static HttpServer errorPagesFor(String... routes) throws IOException {
        HttpServer front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            for (String route : routes) {
                if (uri.contains(route)) {
                    byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(502, page.length);
                    exchange.getResponseBody().write(page);
                    exchange.close();
                    return;
                }
            }
            exchange.getResponseHeaders().set("Location", "http://127.0.0.1:" + server.getPort() + uri);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        front.start();
        return front;
    }

    @Test
    public void splashGoesOnAsOnAFailedCheckWhenTheVersionAnswerIsAnErrorPage() throws IOException {
        HttpServer front = errorPagesFor("version/check");
        try {
            String base = "http://127.0.0.1:" + front.getAddress().getPort();
            Constant.API_BASE_URL = base;
            start(SplashActivity.class, null);
            MocoApplication app = MocoApplication.getInstance();
            waitFor(() -> app.getChoiceGoodsInfo() != null && app.getFindInfoList() != null);
            assertEquals(base, Constant.API_BASE_URL);
            idle(2000);
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            front.stop(0);
        }
    }

    @Test
    public void splashChecksVersionPreloadsAndOpensMain() {
        Constant.isPush = false;
        Constant.API_BASE_URL = "http://localhost:" + server.getPort();
        SplashActivity splash = start(SplashActivity.class, null);
        MocoApplication app = MocoApplication.getInstance();
        waitFor(() -> app.getChoiceGoodsInfo() != null && app.getFindInfoList() != null);
        assertTrue(Constant.isPush);
        assertEquals("true", SharedPreferencesUtil.getInstance(app).getSP("isPush"));
        assertEquals("http://localhost:" + server.getPort(), Constant.API_BASE_URL);
        assertEquals("1", app.getChoiceGoodsInfo().getCurrent_page());
        assertEquals(3, app.getFindInfoList().size());

        idle(2000);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        main.findViewById(R.id.btn_find).performClick();
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("find").isHidden());
    }
}
