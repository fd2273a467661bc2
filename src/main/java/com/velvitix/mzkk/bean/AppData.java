/*
 * Wraps the app/lists response, whose data.list holds one App page.
 */
package com.velvitix.mzkk.bean;

/**
 * Response of app/lists.
 */
public class AppData extends Response<AppData.Data> {
    public static class Data {
        private App list;

        public App getList() {
            return list;
        }
    }
}
