/*
 * Reacts to DownloadManager broadcasts. For a finished download, it looks up the file by id, wraps
 * it in an install Intent and launches that Intent. A click on the download notification opens the
 * system downloads list instead. If the lookup or Intent building throws, or no app can handle the
 * install Intent, openLocalDir opens a content picker on the app's external Downloads folder.
 * Every activity here is started with FLAG_ACTIVITY_NEW_TASK because the receiver's Context is not
 * an Activity.
 */
package com.velvitix.mzkk.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
            // -1 is returned when the broadcast carries no id extra.
            long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            installApk(context, reference);
        }else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)){
            Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
            viewDownloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(viewDownloadIntent);
        }

    }


    //安装apk
    private static void installApk(Context context, long downloadApkId) {

        try {

            //获取downloadManager
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            DownloadManager.Query uriQuery = new DownloadManager.Query();

            uriQuery.setFilterById(downloadApkId);
            // The cursor is closed in the finally block even when moving to the row or reading the
            // column throws.
            Cursor downloadManagerCursor = downloadManager.query(uriQuery);
            String apkFileSrc;
            try {
                downloadManagerCursor.moveToFirst();
                //获取文件下载路径
                apkFileSrc = downloadManagerCursor.getString(downloadManagerCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            } finally {
                downloadManagerCursor.close();
            }


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri apkFileUri;
            //判断是否是AndroidN以及更高的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An empty path is used when the cursor gave no URI.
                String localPath = "";
                if (null != apkFileSrc) {
                    localPath = Uri.parse(apkFileSrc).getPath();
                }



                apkFileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(localPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Before N, the local URI string is passed on unchanged.
                apkFileUri = Uri.parse(apkFileSrc);
            }
            intent.setDataAndType(apkFileUri, "application/vnd.android.package-archive");
            handleDownloadedApk(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            openLocalDir(context);
        }


    }


    private static void handleDownloadedApk(Context context, Intent intent) {
        // resolveActivity returns null when no installed app handles this view Intent. Calling
        // startActivity in that case would throw ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }else{
            openLocalDir(context);
        }
    }


    private static void startInstallPermissionSettingActivity(Context context) {

        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //打开本地apk所在文件夹
    private static void openLocalDir(Context context){
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);//设置intent的Action属性
        // The folder is exposed through the same FileProvider authority used for the APK.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", folder);
        intent.setData(uri);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


        context.startActivity(intent);
    }
}
