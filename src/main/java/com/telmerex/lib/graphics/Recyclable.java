package com.telmerex.lib.graphics;

/**
 * Marker interface; it declares no methods.
 */
public interface Recyclable {
}
