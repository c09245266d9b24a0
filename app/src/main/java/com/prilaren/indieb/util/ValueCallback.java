/*
 * Single-method callback that receives one value of type T.
 */
package com.prilaren.indieb.util;

public interface ValueCallback<T> {
    void accept(T value);
}
