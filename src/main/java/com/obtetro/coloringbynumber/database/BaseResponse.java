/*
 * Generic wrapper whose data field takes the payload type chosen at each call site.
 */
package com.obtetro.coloringbynumber.database;

/**
 * Envelope of the app's API answers: {"code": "6000", "msg": "...", "data": T}. Code "6000" means
 * success (see RxUtils).
 */
public class BaseResponse<T> {

    public String code;
    public String msg;
    public T data;
}
