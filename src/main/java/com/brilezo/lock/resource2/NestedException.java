/*
 * A runtime exception base that can carry a payload object, a nested cause and an extra message.
 * It folds them into its message, its stack-trace output and its string form. FileException and
 * StreamException extend it without adding behaviour.
 */
package com.brilezo.lock.resource2;

import java.io.PrintStream;
import java.io.PrintWriter;

public class NestedException extends RuntimeException {

    private static final long serialVersionUID = 5991468883084518990L;

    /**
     * Public and unchecked; toString appends it after "Object: " when it is non-null.
     */
    public Object payload;

    @Override
    public String getMessage() {
        // The superclass message wins when present, and the private message is returned only when
        // that is null; for example, a null superclass message and a field value "x" give "x".
        String message = super.getMessage();
        if (message != null || message == null && this.message == null) {
            return message;
        } else {
            return this.message;
        }
    }

    /**
     * Prints the composite message to <code>System.err</code>.
     */
    @Override
    public void printStackTrace() {
        // Delegates to the PrintStream overload, so the default output also includes the nested
        // cause and the extra message.
        printStackTrace(System.err);
    }

    @Override
    public void printStackTrace(PrintStream out) {
        // After the standard trace, the nested cause's own trace follows a "Nested Exception: "
        // line, then "Msg:" plus the private message if it is set.
        super.printStackTrace(out);
        if (cause != null) {
            out.println("Nested Exception: ");
            cause.printStackTrace(out);
        }
        if (message != null) {
            out.println("Msg:" + message);
        }
    }

    @Override
    public void printStackTrace(PrintWriter out) {
        // Mirrors the PrintStream overload for writers.
        super.printStackTrace(out);
        if (cause != null) {
            out.println("Nested Exception: ");
            cause.printStackTrace(out);
        }
        if (message != null) {
            out.println("Msg:" + message);
        }
    }

    @Override
    public String toString() {
        // Parts are appended in a fixed order and null parts are skipped, so all-null gives an
        // empty string; for example, message "m" and payload 3 give "m: Object: 3Message: m".
        StringBuilder buffer = new StringBuilder();
        String message = super.getMessage();
        if (message != null) {
            buffer.append(message).append(": ");
        }
        if (payload != null) {
            buffer.append("Object: ").append(payload);
        }
        if (message != null) {
            buffer.append("Message: ").append(message);
        }
        if (cause != null) {
            buffer.append("\n  -- caused by: ").append(cause);
        }
        return buffer.toString();
    }

    private Throwable cause;
    private String message;
}
