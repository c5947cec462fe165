/*
 * Returns the given object, or, when it is null, a new instance created through the class's
 * no-argument constructor.
 */
package com.brirovio.android.beauty.lib.util;

public final class NullSafe {
    public static <T> T newIfNull(T checkedObj, Class<T> atClass) {
        try {
            // Reflection failures are rethrown as IllegalArgumentException naming the class, so
            // callers only have to handle one unchecked type.
            return checkedObj != null ? checkedObj: atClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("assetNull " +
                    "InstantiationException: Class[" + atClass + "]");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("assetNull " +
                    "IllegalAccessException: Class[" + atClass + "]");
        }
    }
}
