/*
 * Links a few string keys to activity simple class names, with lookups in both directions.
 */
package lanvavel.mabimbo.android.helpers;

import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.activities.ParadeActivity;
import lanvavel.mabimbo.android.activities.events.ChristmasActivity;

import com.google.common.collect.HashBiMap;

import java.util.HashMap;

public final class KeyToClass {
    /**
     * A bidirectional map. Each value must be unique, since Guava's BiMap rejects a duplicate
     * value.
     */
    private static final HashBiMap<String, String> map = HashBiMap.create(new HashMap<String, String>() {
        {
            put("game", GameActivity.class.getSimpleName());
            put("defile", ParadeActivity.class.getSimpleName());
            put("advent-calendar", ChristmasActivity.class.getSimpleName());
        }
    });

    public static String getKey(String value) {
        // Gives null for a class name that has no key.
        return map.inverse().get(value);
    }

    public static String getValue(String key) {
        return map.get(key);
    }
}
