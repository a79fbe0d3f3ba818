package com.soltavex.support.ble.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 命令
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Command {
    /**
     * 命令值
     * @return 值
     */
    int value();

    /**
     * 优先级
     * @return 值
     */
    int priority() default 0;
}
