// Stand-in for the analytics SDK's property helper (com.netease.mobidroid, not served by any
// registry).
package com.netease.mobidroid;

import java.util.Map;

public final class PropertyUtils {
    private PropertyUtils() {
    }

    /** Copies each entry of source into dest; with overwrite false a key dest already has is kept. */
    public static void merge(Map<String, String> source, Map<String, String> dest, boolean overwrite) {
        if (source == null || dest == null) {
            return;
        }
        for (Map.Entry<String, String> e : source.entrySet()) {
            if (overwrite || !dest.containsKey(e.getKey())) {
                dest.put(e.getKey(), e.getValue());
            }
        }
    }
}
