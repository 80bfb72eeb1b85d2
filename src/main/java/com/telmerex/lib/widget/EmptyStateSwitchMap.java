package com.telmerex.lib.widget;

/**
 * What {@link EmptyView} shows for each state, indexed by state - 1: 1 the progress view, 2 the
 * no-data image, 3 the server-error image, 4 the connection-failed image.
 */
final class EmptyStateSwitchMap {

    static final int[] CASES = new int[EmptyStates.values().length];

    static {
        CASES[EmptyStates.LOADING - 1] = 1;
        CASES[EmptyStates.NO_DATA - 1] = 2;
        CASES[EmptyStates.SERVER_ERROR - 1] = 3;
        CASES[EmptyStates.CONNECTION_FAILED - 1] = 4;
    }

    private EmptyStateSwitchMap() {
    }
}
