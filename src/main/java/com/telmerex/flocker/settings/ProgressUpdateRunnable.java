/*
 * Posted to the UI thread by onProgress and writes one download percentage into the bar and the
 * label, so 42 shows as "42%".
 */
package com.telmerex.flocker.settings;

final class ProgressUpdateRunnable implements Runnable {
    final SceneDetailFragment owner;
    final int progress;

    ProgressUpdateRunnable(SceneDetailFragment fragment, int value) {
        owner = fragment;
        progress = value;
    }

    @Override
    public void run() {
        owner.progressBar.setProgress(progress);
        owner.progressText.setText(progress + "%");
    }
}
