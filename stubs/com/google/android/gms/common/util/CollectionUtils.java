// Stand-in for play-services-basement's CollectionUtils: the served versions that fit firebase-messaging
// 22 lack isEmpty(Map), which the app calls. Holds the two members the app calls.
package com.google.android.gms.common.util;

import java.util.Collection;
import java.util.Map;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
