/*
 * Wraps the index/config response, whose data.values carries the server settings as one
 * ConfigInfo.
 */
package com.velvitix.mzkk.bean;

/**
 * Response of index/config.
 */
public class ConfigData extends Response<ConfigData.Data> {
    public static class Data {
        private ConfigInfo values;

        public ConfigInfo getValues() {
            return values;
        }
    }
}
