package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 1 (open a scene detail), parsed by Gson.
 */
public final class DetailSceneData {
    public int sceneCode;
}
