/*
 * Stand-in for the platform's collection helpers: null-safe emptiness checks, the same as
 * kd.bos.util.CollectionUtils.
 */
package kd.bos.orm.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return kd.bos.util.CollectionUtils.isEmpty(collection);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return kd.bos.util.CollectionUtils.isNotEmpty(collection);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return kd.bos.util.CollectionUtils.isEmpty(map);
    }
}
