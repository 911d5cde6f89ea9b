package com.calnelor.cloudgame.bean;

/**
 * A server answer that carries its data.
 */
public class BaseHttpRes<T> extends BaseModel {
    public T data;

    public T getData() {
        return data;
    }
}
