package com.elritix.common.entity;

/**
 * The envelope of every server answer: {"code", "msg", "data"}; uploads answer with "flag".
 */
public class JsonInfo<T> {
    private int code;
    private String msg;
    private T data;
    private int flag;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public int getFlag() {
        return flag;
    }
}
