/*
 * Holds the app-wide string and object caches as static fields: init opens both from ApiUrls
 * directories, the getters hand them out, and release closes them.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.cache.ObjectCache;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;

public final class CacheUtils {

    private static StringCache stringCache;
    private static ObjectCache objectCache;

    /**
     * Must succeed before the getters are used, since they return null until then; any failure to
     * open becomes an IllegalStateException.
     */
    public static void init() {
        try {
            stringCache = StringCache.open(ApiUrls.getStringCacheDir());
            objectCache = ObjectCache.open(ApiUrls.getObjectCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("CacheUtils init error !");
        }
    }

    public static StringCache getStringCache() {
        return stringCache;

    }

    public static ObjectCache getObjectCache() {
        return objectCache;
    }

    /**
     * Closes whichever caches were opened but leaves the fields set, so the getters still return
     * the closed instances.
     */
    public static void release() {
        if (null != stringCache) {
            stringCache.close();
        }
        if (null != objectCache) {
            objectCache.close();
        }
    }

}
