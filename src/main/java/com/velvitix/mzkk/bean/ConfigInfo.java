package com.velvitix.mzkk.bean;

/**
 * Server settings; is_app "1" shows the recommended apps entry.
 */
public class ConfigInfo {
    private String is_app;

    public String getIs_app() {
        return is_app;
    }
}
