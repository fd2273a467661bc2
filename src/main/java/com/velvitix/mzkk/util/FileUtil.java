package com.velvitix.mzkk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velvitix.mzkk.ui.image.download.ImageDownLoadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers: saving pictures to the gallery and removing old downloads.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /** Folder under the public Pictures directory that holds the saved pictures. */
    private static final String GALLERY_DIR = "MZKK";

    /**
     * Writes bitmap as a JPEG into Pictures/MZKK on a worker thread and has the media scanner
     * add it to the gallery. callBack is answered on the main thread.
     */
    public static void saveImageToGallery(Context context, final Bitmap bitmap, final ImageDownLoadCallBack callBack) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean saved = writeToGallery(appContext, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (saved) {
                            callBack.onDownLoadSuccess();
                        } else {
                            callBack.onDownLoadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean writeToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), GALLERY_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return false;
            }
            out.flush();
        } catch (IOException e) {
            Log.d(TAG, "saveImageToGallery: " + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return true;
    }

    /**
     * Deletes the file at path; true when it is gone afterwards.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}
