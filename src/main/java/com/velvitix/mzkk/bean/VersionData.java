package com.velvitix.mzkk.bean;

import java.util.List;

/**
 * Response of version/check; only the first entry of data.list is used.
 */
public class VersionData extends Response<VersionData.Data> {
    public static class Data {
        private List<VersionInfo> list;

        public List<VersionInfo> getList() {
            return list;
        }
    }
}
