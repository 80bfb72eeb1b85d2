package com.telmerex.lib.content;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * A content observer that registers itself on a set of uris and unregisters from all of them.
 */
public abstract class BaseContentObserver extends ContentObserver {

    protected final Context context;

    private boolean registered;

    public BaseContentObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
    }

    /** Starts observing the uris and their descendants. */
    public void register(Uri... uris) {
        for (Uri uri : uris) {
            if (uri != null) {
                context.getContentResolver().registerContentObserver(uri, true, this);
                registered = true;
            }
        }
    }

    /** Stops observing every uri. */
    public void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
        registered = false;
    }
}
