/*
 * A callback that takes one value of the given type.
 */
package com.altero.pugpig.util;

public interface RunnableWith<T> {
    void run(T value);
}
