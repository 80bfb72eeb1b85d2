package com.daldarix.upsdk.webview;

/**
 * The JavaScript bridge "ups_sdk_events" of the event pop-up.
 */
public interface JSEventsInterface {

    /** An event from the page: its tag (102: reload the home data), a number and text. */
    void doSomething(int tag, int intVal, String extra);

    /** The page asks to be closed. */
    void onClose();
}
