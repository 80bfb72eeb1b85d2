/*
 * A NestedException subtype that adds only a serial version identifier.
 */
package com.brilezo.lock.resource2;

public final class FileException extends NestedException {

    /**
     * Default serial version identifier.
     */
    private static final long serialVersionUID = -32631751726722738L;
}
