package com.telmerex.lib.content;

import android.content.Context;
import android.os.Handler;

/**
 * The content observer base under the name some callers use; see {@link BaseContentObserver}.
 */
public abstract class ContentObserverBase extends BaseContentObserver {

    public ContentObserverBase(Context context, Handler handler) {
        super(context, handler);
    }
}
