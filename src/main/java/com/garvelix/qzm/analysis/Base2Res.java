package com.garvelix.qzm.analysis;

/**
 * The server's answer: success, the data, and an error code when it failed.
 */
public class Base2Res<T> {
    public boolean success;
    public T data;
    public String errorcode;
}
