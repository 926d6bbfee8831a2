/*
 * Annotation naming the wire name of a request header or parameter field.
 */
package com.ez.network.anotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a HeaderInfo (a request header) or a BaseInfo (a request parameter) with the
 * name it is sent under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HttpParam {
    /**
     * Used as the header name or form key; two fields with one name collide.
     */
    String name();
}
