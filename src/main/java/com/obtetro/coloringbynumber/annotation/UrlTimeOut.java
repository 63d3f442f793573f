/*
 * Marks a method with a timeout value that can be read by reflection at runtime.
 */
package com.obtetro.coloringbynumber.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UrlTimeOut {
    /**
     * Required, because no default is given.
     */
    public int timeOut();
}
