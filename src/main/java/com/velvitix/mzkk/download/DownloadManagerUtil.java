/*
 * Queues an APK download with the system DownloadManager into the app's external Downloads folder,
 * and can later cancel it by the returned id. getInstance keeps one shared object built from the
 * first Context it receives and ignores the Context passed on later calls. download must run first
 * to obtain the id that clearCurrentTask and the completion broadcast both use.
 */
package com.velvitix.mzkk.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.velvitix.mzkk.util.FileUtil;

import java.io.File;

public class DownloadManagerUtil {

    private static DownloadManagerUtil instance;
    /**
     * Used both to locate the download folder and to look up the DownloadManager service.
     */
    private Context mContext;

    public static DownloadManagerUtil getInstance(Context context){
        if(instance == null){
            instance = new DownloadManagerUtil(context);
        }

        return instance;
    }

    public DownloadManagerUtil(Context context) {
        mContext = context;
    }



    /**
     * 下载
     */
    public long  download(String downloadUrl, String fileName, String Title, String description) {
        Uri uri = Uri.parse(downloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        //显示下载界面
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);



        // A URL ending in .apk supplies the name from its last slash onward, so
        // ".../files/app.apk" gives "/app.apk". Otherwise ".apk" is appended to the given name, so
        // "shop" becomes "shop.apk".
        if(downloadUrl.endsWith(".apk")){
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/"));
        }else{
            fileName = fileName + ".apk";
        }

        //删除本地安装包
        File folder = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if(folder != null)FileUtil.deleteFile(new File(folder, fileName).getPath());
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, fileName);

        request.setVisibleInDownloadsUi(true);

        request.setTitle(Title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");

        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id identifies this task in DownloadManager queries and in the completion
        // broadcast.
        long downloadId = downloadManager.enqueue(request);




        return downloadId;


    }




    /**
     * 清除当前任务
     */
    public void clearCurrentTask(long downloadId){
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            // An IllegalArgumentException from remove is logged rather than passed to the caller.
            downloadManager.remove(downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


}
