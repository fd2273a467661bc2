package com.velvitix.mzkk.bean;

/**
 * One page of recommended apps (JSON data.list of app/lists).
 */
public class App extends Page<AppInfo> {
}
