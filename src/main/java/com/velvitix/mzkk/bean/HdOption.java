package com.velvitix.mzkk.bean;

/**
 * Outcome of marking a goods as unlocked in HD.
 */
public class HdOption {
    private final boolean result;

    public HdOption(boolean result) {
        this.result = result;
    }
}
