package com.velvitix.mzkk.bean;

/**
 * The newest version for this channel. status "0" keeps the app out of push mode; version_host
 * is the server root to use from then on; file is the APK.
 */
public class VersionInfo {
    private String version_code;
    private String info;
    private Image file;
    private String status;
    private String version_host;

    public String getVersion_code() {
        return version_code;
    }

    public String getInfo() {
        return info;
    }

    public Image getFile() {
        return file;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion_host() {
        return version_host;
    }
}
