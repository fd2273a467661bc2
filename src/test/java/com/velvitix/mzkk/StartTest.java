/*
 * Tests the splash screen: it checks the app version, preloads the choice goods and the find list
 * into MocoApplication, and then, after a delay, starts MainActivity and finishes.
 * Constant.API_BASE_URL and Constant.isPush are static, so each test sets them before it starts
 * the splash. The first test points the splash at a Gate whose version check fails, and checks
 * that the preloads still land and that MainActivity is still started. The second test, against
 * the test server, also checks that isPush is stored and which fragments MainActivity shows.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvitix.mzkk.bean.Constant;
import com.velvitix.mzkk.ui.splash.SplashActivity;
import com.velvitix.mzkk.util.SharedPreferencesUtil;

import org.junit.Test;

import java.io.IOException;

public class StartTest extends AppTestBase {

    @Test
    public void splashGoesOnAsOnAFailedCheckWhenTheVersionAnswerIsAnErrorPage() throws IOException {
        Gate gate = new Gate();
        // Requests to "version/check" get a failing answer from the gate.
        gate.fail.add("version/check");
        try {
            String base = gate.url;
            // This is set before the splash starts, so every request the splash makes goes to the
            // gate.
            Constant.API_BASE_URL = base;
            start(SplashActivity.class, null);
            MocoApplication app = MocoApplication.getInstance();
            waitFor(() -> app.getChoiceGoodsInfo() != null && app.getFindInfoList() != null);
            // A failed check leaves the base URL as it was.
            assertEquals(base, Constant.API_BASE_URL);
            // Idles 2000 ms so the splash's delayed start of MainActivity has time to run.
            idle(2000);
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // The gate is stopped even when an assertion fails.
            gate.stop();
        }
    }

    @Test
    public void splashChecksVersionPreloadsAndOpensMain() {
        // isPush is cleared first, so the assertTrue below shows that the splash set it.
        Constant.isPush = false;
        Constant.API_BASE_URL = "http://localhost:" + server.getPort();
        SplashActivity splash = start(SplashActivity.class, null);
        MocoApplication app = MocoApplication.getInstance();
        waitFor(() -> app.getChoiceGoodsInfo() != null && app.getFindInfoList() != null);
        assertTrue(Constant.isPush);
        assertEquals("true", SharedPreferencesUtil.getInstance(app).getSP("isPush"));
        assertEquals("http://localhost:" + server.getPort(), Constant.API_BASE_URL);
        // Both preloads are checked: the choice goods are at page "1", and the find list has 3
        // entries.
        assertEquals("1", app.getChoiceGoodsInfo().getCurrent_page());
        assertEquals(3, app.getFindInfoList().size());

        idle(2000);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = start(MainActivity.class, next);
        // Main opens with home shown and mine hidden. Tapping btn_find hides home and shows find.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("mine").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        main.findViewById(R.id.btn_find).performClick();
        idle(100);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("find").isHidden());
    }
}
