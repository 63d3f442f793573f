/*
 * Carries a final int code and an optional payload of type T. The one-argument constructor leaves
 * data unset, so getData then returns null.
 */
package com.obtetro.coloringbynumber.database;

/**
 * EventBus event: a code from MessageCode and an optional payload.
 */
public class MessageEvent<T> {

    private final int code;
    private T data;

    public MessageEvent(int code) {
        this.code = code;
    }

    public MessageEvent(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
