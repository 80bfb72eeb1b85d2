package com.telmerex.lib.widget;

/**
 * States of {@link EmptyView}. States start at 1; names that mean the same picture share a value.
 */
public final class EmptyStates {

    /** Loading: the progress view turns. */
    public static final int LOADING = 1;
    /** Nothing to show. */
    public static final int NO_DATA = 2;
    /** The server failed to answer. */
    public static final int SERVER_ERROR = 3;
    /** No connection to the server. */
    public static final int CONNECTION_FAILED = 4;

    public static final int STATE_LOADING = LOADING;
    public static final int EMPTY = NO_DATA;
    public static final int STATE_NO_DATA = NO_DATA;
    public static final int NO_SCENES = NO_DATA;
    public static final int NO_CATEGORY_SCENES = NO_DATA;
    public static final int LOAD_FAILED = SERVER_ERROR;
    public static final int LOAD_ERROR = SERVER_ERROR;
    public static final int NO_NETWORK = CONNECTION_FAILED;
    public static final int STATE_NO_NETWORK = CONNECTION_FAILED;

    private EmptyStates() {
    }

    /** @return every state, in order */
    public static int[] values() {
        return new int[] { LOADING, NO_DATA, SERVER_ERROR, CONNECTION_FAILED };
    }
}
