/*
 * Qualifier that separates the two injected Context bindings by its string value.
 */
package com.zalvotec.protocol.di.scope;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Which context is injected: "Application" or "Activity".
 */
@Qualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ContextLife {
    String value() default "Application";
}
