/*
 * Plain holder with one public int field, which stays 0 until set.
 */
package com.obtetro.coloringbynumber.database;

public class AdConfigBean {

    public int huawei;

}
