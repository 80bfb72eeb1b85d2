/*
 * Single-method listener that receives a list of FeedbackRecord items once they are loaded.
 */
package com.brilezo.lock.sync;

import com.telmerex.flocker.common.data.FeedbackRecord;

import java.util.List;

public interface SceneListCallback {
    void onListLoaded(List<FeedbackRecord> scenes);
}
