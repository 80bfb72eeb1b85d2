/* Stand-in for the outside upload SDK (com.b): the resumable upload of one file, as a task that can be cancelled. */
package com.b.d;

import android.content.Context;
import android.net.Uri;

public final class h {
    private h() {
    }

    /** Starts the upload; returns its task id. */
    public static int a(Context context, String token, Uri uri, a params, com.b.a.d listener) {
        return com.b.e.c.start(context, token, uri, params == null ? null : params.a, listener);
    }

    /** Cancels the task: it sends no more callbacks. */
    public static void a(int taskId) {
        com.b.e.c.cancel(taskId);
    }
}
