/*
 * Robolectric tests of the recommended-apps list reached from the Mine tab. They page the list,
 * start a download through the shadow DownloadManager, show an already installed app, and ask for
 * storage permission when it is missing. Requests are read back from the shadow download manager
 * and button texts from the laid-out rows.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvitix.mzkk.ui.mine.RecommendAppActivity;
import com.velvitix.mzkk.ui.widget.LoadAllViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class RecommendAppTest extends AppTestBase {

    /**
     * Storage permissions either granted up front or expected in the permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private static RecyclerView open() {
        MineTest.mine().findViewById(R.id.btn_recommend).performClick();
        RecommendAppActivity activity = start(RecommendAppActivity.class, nextStarted());
        return activity.findViewById(R.id.recycler_view);
    }

    private static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static String button(RecyclerView list, int position) {
        // Scrolls first so the row has a view holder; reading an unlaid row would give null.
        list.scrollToPosition(position);
        idle(200);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_install)).getText().toString();
    }

    @Test
    public void pagesOfAppsAndDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        RecyclerView list = open();
        RowCounter rows = new RowCounter(list);
        // The first page gives 11 rows; scrolling near the end loads more, giving 13, and row 12
        // is the load-all footer.
        assertEquals(11, waitForRows(list, 0));
        rows.check();
        list.smoothScrollToPosition(10);
        assertEquals(13, waitForRows(list, 11));
        rows.check();
        list.scrollToPosition(12);
        idle(200);
        assertTrue(list.findViewHolderForAdapterPosition(12) instanceof LoadAllViewHolder);

        clickRow(list, 0, R.id.btn_install);
        assertEquals("开始下载，可在通知栏查看进度", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0));
        // The download URL is built on the test server's port, with the app's package as a query
        // parameter.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/app.apk?package=com.example.app01", request.getUri().toString());
        assertEquals("天气早知道", request.getTitle());
        assertTrue(request.getDestination().getPath().endsWith("/Download/天气早知道.apk"));
        assertEquals("下载中", button(list, 0));
        assertEquals("下载", button(list, 1));

        clickRow(list, 0, R.id.btn_install);
        // A second click on a row already downloading adds no request.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void installedRowAndPermissionRequest() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.app02";
        // Installing a package named like row 1's app makes that row show the installed label with
        // its button disabled.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        RecyclerView list = open();
        waitForRows(list, 0);
        assertEquals("已安装", button(list, 1));
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_install).isEnabled());

        // Without storage permission the click asks for both storage permissions instead of adding
        // a download.
        clickRow(list, 0, R.id.btn_install);
        RecommendAppActivity activity = (RecommendAppActivity) list.getContext();
        assertEquals(0, downloads().getRequestCount());
        assertEquals(STORAGE.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Request code 1 with both grants gives a toast asking to click again; the row stays on
        // the download label and nothing is queued.
        activity.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("已获得存储权限，请再次点击下载", ShadowToast.getTextOfLatestToast());
        assertEquals("下载", button(list, 0));
    }
}
