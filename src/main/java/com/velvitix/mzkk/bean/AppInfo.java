package com.velvitix.mzkk.bean;

/**
 * One recommended app: packages is its package name, url the APK to download.
 */
public class AppInfo {
    private String name;
    private String info;
    private Image image;
    private String packages;
    private String url;
    /** Download started from the list; kept on the client only. */
    private transient boolean download;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public Image getImage() {
        return image;
    }

    public String getPackages() {
        return packages;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
