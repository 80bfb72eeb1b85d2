/* Stand-in for the outside upload SDK (com.b): a failed upload; a is the HTTP or server status (-1: no answer). */
package com.b.e;

public class k extends Exception {
    public final int a;

    public k(int code, String message) {
        super(message);
        this.a = code;
    }
}
