/*
 * Runnable that passes its stored int to updateEmptyView with false as the second argument, so the
 * update can be posted to run later.
 */
package com.telmerex.flocker.settings;

final class LoadPageRunnable implements Runnable
{
    final SceneCommentActivity activity;
    final int page;

    LoadPageRunnable(SceneCommentActivity scenecommentactivity, int page)
    {
        activity = scenecommentactivity;
        this.page = page;
    }

    public final void run()
    {
        activity.updateEmptyView(page, false);
    }
}
