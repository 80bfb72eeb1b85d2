package com.telmerex.flocker.settings.function.json;

/**
 * Parameters of server action 9 (open the scenes of a subject), parsed by Gson.
 */
public final class SubjectData {
    public int subjectId;
    public String subjectName;
}
