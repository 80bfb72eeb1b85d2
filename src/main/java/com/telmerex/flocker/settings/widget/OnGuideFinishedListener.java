package com.telmerex.flocker.settings.widget;

/**
 * Told by a GuideView when the user has finished one of its tips.
 */
public interface OnGuideFinishedListener {
    /**
     * @param index the tip that was finished
     */
    void onGuideFinished(int index);
}
