package com.velvitix.mzkk.bean;

/**
 * Outcome of saving or removing a favourite.
 */
public class FavorOption {
    private final boolean result;

    public FavorOption(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }
}
