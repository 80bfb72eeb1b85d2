/*
 * Display state for a progress indicator: visibility, total, current progress and a limit. These
 * are plain values that are neither clamped nor checked against each other.
 */
package com.telmerex.flocker.settings.model;

public final class ProgressInfo {
    private boolean visible;
    private int total;
    private int progress;
    /**
     * Stored as given, with no relation to total or progress enforced here.
     */
    private int limit;

    public final int getTotal() {
        return total;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final int getProgress() {
        return progress;
    }

    public final void setProgress(int progress) {
        this.progress = progress;
    }

    public final int getLimit() {
        return limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final boolean getVisible() {
        return visible;
    }
}
