/* Stand-in for the outside upload SDK (com.b): the direct upload of one file, on its own thread. */
package com.b.c;

import android.content.Context;
import android.net.Uri;

public final class a {
    private a() {
    }

    public static void a(Context context, String token, Uri uri, e params, com.b.a.d listener) {
        com.b.e.c.start(context, token, uri, params == null ? null : params.a, listener);
    }
}
