package com.brilezo.lock.object.diy;

import com.brilezo.lock.resource2.SceneResources;

import java.io.File;

/**
 * The user's pictures for the buttons of a DIY unlock.
 */
public final class DiyButtonStore {

    private DiyButtonStore() {
    }

    /**
     * Restores a button's default picture: the user's replacement (spFile in the widget user data
     * of diyCode) is deleted, so DiyButtonScene shows the scene's own picture for that button
     * again.
     */
    public static void resetButton(String spFile, int buttonId, String diyCode) {
        File file = new File(SceneResources.getWidgetUserDataFile(diyCode), spFile);
        if (file.exists()) {
            file.delete();
        }
    }
}
