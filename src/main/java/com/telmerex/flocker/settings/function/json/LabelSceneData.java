package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 2 (open the scenes of a label), parsed by Gson.
 */
public final class LabelSceneData {
    public int labelCode;
    public String labelName;
}
