package com.velvitix.mzkk.bean;

/**
 * EventBus event sent when the favourites change; refresh asks the favourite views to reload.
 */
public class FavorEvent {
    private final boolean refresh;

    public FavorEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
