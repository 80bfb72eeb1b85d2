/*
 * Stand-in for the outside upload SDK (obfuscated package com.b): the listener of one upload.
 * a(long, long) reports progress, a(JSONObject) the server's answer {key, hash}, a(k) a failure;
 * a(Object) is the SDK's "task restarted" notice, which this stand-in never sends.
 */
package com.b.a;

import org.json.JSONObject;

public abstract class d {
    public abstract void a(long uploaded, long total);

    public abstract void a(com.b.e.k error);

    public abstract void a(JSONObject answer);

    public void a(Object restarted) {
    }
}
