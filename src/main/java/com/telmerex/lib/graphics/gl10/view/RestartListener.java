/*
 * Lets its implementer be told that a restart is requested.
 */
package com.telmerex.lib.graphics.gl10.view;

public interface RestartListener {

    void onRestartRequested();
}
