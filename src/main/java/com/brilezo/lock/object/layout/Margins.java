/*
 * Plain mutable holder for four edge offsets and an alpha.
 */
package com.brilezo.lock.object.layout;

public class Margins {
    public float top;
    public float bottom;
    public float left;
    public float right;
    public float alpha;
}
