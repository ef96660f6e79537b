/*
 * Mutable box for one value of any type, read and written through a public field.
 */
package com.velnono.noranuko.mediarescanner.util;

public class Holder<T> {
    public T value;

    public Holder(T value) {
        this.value = value;
    }
}
