package com.daldarix.upsdk;

import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.cache.Proxy_DB_Cache_Helper;

import java.lang.reflect.Field;

/**
 * Tests share one JVM: this drops the SDK's cache store singletons, which keep the first test's
 * (since deleted) files, as a new app process would start without them.
 */
public final class UpsTestProcess {

    public static void fresh() throws Exception {
        clear(Proxy_DB_Cache_Helper.class, "instance");
        clear(Proxy_Common_CacheManager.class, "manager");
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
