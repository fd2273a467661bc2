package com.velvitix.mzkk.bean;

/**
 * Response of index/config.
 */
public class ConfigData {
    private String code;
    private Data data;

    public String getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private ConfigInfo values;

        public ConfigInfo getValues() {
            return values;
        }
    }
}
