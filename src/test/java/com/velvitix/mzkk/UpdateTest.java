/*
 * Tests the update button on the mine page. It asks for the storage permissions and shows no
 * dialog until they are granted. It then shows a new-version dialog, and accepting it deletes the
 * old app.apk in the downloads folder and queues the new apk with DownloadManager. A completion
 * broadcast opens the downloads folder when no activity can install an apk. It starts an install
 * view with a read grant once the package manager has such an activity. The same broadcast is sent
 * twice so that both cases are tested in one run.
 */
package com.velvitix.mzkk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

public class UpdateTest extends AppTestBase {

    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void updateDownloadsTheApkAndInstallsItWhenComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An app.apk is left in the downloads folder first, and createNewFile fails the test if
        // one is already there.
        File old = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        assertTrue(old.createNewFile());
        View mine = MineTest.mine();
        MainActivity main = (MainActivity) mine.getContext();
        waitFor(() -> MineTest.text(mine, R.id.text_version).equals("V1.1.0"));

        mine.findViewById(R.id.btn_update).performClick();
        String[] storage = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        // No dialog appears before the permission answer.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(app).grantPermissions(storage);
        // The answer is passed to the activity directly, with request code 1 and two grants.
        main.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("最新版本：V1.1.0"));
        dialog.findViewById(R.id.btn_yes).performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The apk is fetched from /files/app.apk on the test server, with the apk MIME type.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/files/app.apk", request.getUri().toString());
        assertEquals(APK, request.getMimeType());
        // Starting the download deletes the old app.apk.
        assertFalse(old.exists());

        // This completion broadcast names download id 0.
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        app.sendBroadcast(complete);
        idle(100);
        // With no installer registered, the app opens the Download folder through the file
        // provider instead.
        Intent folder = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, folder.getAction());
        assertEquals("content://com.velvitix.mzkk.fileprovider/external_files/Download", folder.getData().toString());

        // This registers an activity that handles VIEW for the apk MIME type, so an install intent
        // can now resolve.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        app.sendBroadcast(complete);
        idle(100);
        // The install intent views the downloaded apk's content URI with the apk type and a
        // read-permission grant flag.
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.velvitix.mzkk.fileprovider/external_files/Download/app.apk", install.getData().toString());
        assertEquals(APK, install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
