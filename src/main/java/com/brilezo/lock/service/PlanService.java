package com.brilezo.lock.service;

import com.brilezo.lock.stats.StatisticsReporter;

/**
 * Submits what the app recorded about a DIY plan the user has just sent for upload: the upload
 * itself runs in SceneDownloadManager; its records go to the statistics server at once.
 */
public final class PlanService {

    public static void submitPlan() {
        StatisticsReporter.flushEvents();
    }
}
