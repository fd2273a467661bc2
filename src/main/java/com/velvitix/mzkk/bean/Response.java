package com.velvitix.mzkk.bean;

/**
 * A server answer: code "1" on success, and its data.
 */
public class Response<T> {
    private String code;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
