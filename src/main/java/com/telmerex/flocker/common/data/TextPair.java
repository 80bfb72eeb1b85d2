/*
 * Holds two strings that clear() resets together to null; no member here reads or sets them
 * otherwise.
 */
package com.telmerex.flocker.common.data;

public final class TextPair {
    private String first;
    private String second;

    public void clear() {
        first = second = null;
    }
}
