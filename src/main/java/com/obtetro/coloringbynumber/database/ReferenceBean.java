/*
 * A single public field, null until its creator sets it.
 */
package com.obtetro.coloringbynumber.database;

/**
 * 防盗链 reference：value is sent as header "reference" with image requests.
 */
public class ReferenceBean {

    public String value;
}
