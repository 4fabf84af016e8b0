package com.jalbevio.commons.server;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an API method whose reply holds the result under the named JSON root element; Service
 * unwraps that element before converting it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SerializationRoot {
    /**
     * Name of the JSON element holding the result. Runtime retention lets Service read it by
     * reflection.
     */
    String value();
}
