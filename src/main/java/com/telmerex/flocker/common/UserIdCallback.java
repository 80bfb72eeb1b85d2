package com.telmerex.flocker.common;

/** Told the user id once ServerClient.requestUserId has one. */
public interface UserIdCallback {
    /**
     * @param userId the id the server gave this install, empty when none could be had
     */
    void onUserId(String userId);
}
