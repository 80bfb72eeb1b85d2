/*
 * Supplies the per-route connection cap for MultiDownTask's client, reading the task's
 * maxConnPerRoute on every query.
 */
package com.brilezo.lock.download;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class RouteConnLimit implements ConnPerRoute {
    final MultiDownTask task;

    RouteConnLimit(MultiDownTask task) {
        this.task = task;
    }

    public final int getMaxForRoute(HttpRoute httpRoute) {
        return task.maxConnPerRoute;
    }
}
