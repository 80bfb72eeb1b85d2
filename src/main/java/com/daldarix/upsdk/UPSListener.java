/*
 * Callback contract: receives a single message string, or four strings describing an event.
 */
package com.daldarix.upsdk;

public interface UPSListener {

    void onMessage(String message);
    void onEvent(String tips, String cdn, String baseurl, String uid);

}
