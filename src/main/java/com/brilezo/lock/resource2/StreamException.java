/*
 * Another NestedException subtype that adds nothing beyond its serial version identifier.
 */
package com.brilezo.lock.resource2;

public final class StreamException extends NestedException {

    /**
     * Default serial version identifier.
     */
    private static final long serialVersionUID = 7335653391128779325L;
}
