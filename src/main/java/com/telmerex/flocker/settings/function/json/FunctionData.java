package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 4 (run a simple function), parsed by Gson.
 */
public final class FunctionData {
    public int operation;
}
