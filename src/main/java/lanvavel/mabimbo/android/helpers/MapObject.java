/*
 * Holds decoded JSON in an insertion-ordered map and reads entries back as typed values, coercing
 * where it can and falling back to 0, false, an empty string or an empty collection. The
 * JSONObject constructor stores values as they come, so nested objects and arrays stay JSONObject
 * and JSONArray, which is what the list and map getters look for. Iterating the map yields its
 * values, not its keys, in insertion order.
 */
package lanvavel.mabimbo.android.helpers;

import lanvavel.mabimbo.android.old.lib.CustomMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapObject extends LinkedHashMap<String, Object> implements Iterable<Object> {

    /**
     * Walks values by position; each next() and remove() copies the live values or keys into a new
     * list, so each step costs time in proportion to the map's size.
     */
    private class MapObjectIterator implements Iterator<Object> {

        private MapObject map;
        private int index = 0;

        MapObjectIterator(MapObject map) {
            this.map = map;
        }

        @Override
        public boolean hasNext() {
            return index < this.map.size();
        }

        @Override
        public Object next() {
            Object mapObject = new ArrayList<>(this.map.values()).get(index);
            this.index++;
            return mapObject;
        }

        @Override
        public void remove() {
            // Must follow a next(): it removes the entry at index - 1 and steps the index back so
            // the entry that moves into that slot is not skipped.
            String mapKey = new ArrayList<>(this.map.keySet()).get(this.index - 1);
            this.map.remove(mapKey);
            this.index--;
        }
    }


    public MapObject() {
        super();
    }

    public MapObject(JSONObject object) {
        super();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                Object value = object.get(key);
                this.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public int getInt(final String key) {
        Object value = this.get(key);
        // Integers pass through, digit-only strings are parsed and other Numbers are truncated;
        // "42" gives 42, "-5" and "4.2" give 0 because the pattern takes only digits, and a Double
        // 3.9 gives 3. A digit string past int range makes parseInt throw NumberFormatException.
        return value != null && value instanceof Integer ? ((Integer) value).intValue()
                : value != null && value instanceof String && value.toString().matches("^\\d+$") ? Integer.parseInt(value.toString())
                : value != null && value instanceof Number && !(value instanceof Integer) ? ((Number) value).intValue()
                : 0;
    }

    public float getFloat(final String key) {
        Object value = this.get(key);
        // Unlike getInt, the pattern accepts a decimal part, so "2.5" gives 2.5, and every Number,
        // Integer included, goes through floatValue().
        return value != null && value instanceof Float ? ((Float) value).floatValue()
                : value != null && value instanceof String && value.toString().matches("^\\d+(\\.\\d+)?$") ? Float.parseFloat(value.toString())
                : value != null && value instanceof Number ? ((Number) value).floatValue()
                : 0;
    }

    public boolean getBoolean(final String key) {
        boolean result = false;
        Object value = this.get(key);
        if (value != null && value instanceof Boolean) {
            result = (boolean) value;
        } else if (value != null && value instanceof String && value.toString().matches("^\\d+$")) {
            result = !value.toString().matches("^0+$");
        } else if (value != null && value instanceof Integer) {
            result = (int) value != 0;
        }
        return result;
    }

    public String getString(final String key) {
        Object value = this.get(key);
        if (value != null && value instanceof String) {
            value = (String) value;
        } else if (value != null && (value instanceof Number || value instanceof Boolean || value instanceof Object)) {
            value = String.valueOf(value);
        } else {
            value = "";
        }
        return (String) value;
    }

    public List<String> getListString(final String key) {
        Object value = this.get(key);
        List<String> values = new ArrayList<>();
        // Only a raw JSONArray is read; other values, null included, give an empty list, and
        // elements whose getString throws are printed and left out, so the list may be shorter
        // than the array.
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                try {
                    values.add(((JSONArray) value).getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    public List<Integer> getListInt(final String key) {
        Object value = this.get(key);
        List<Integer> values = new ArrayList<>();
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                try {
                    values.add(((JSONArray) value).getInt(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return values;
    }

    public Value first() {
        // An empty map makes this index throw ArrayIndexOutOfBoundsException.
        Object value = this.values().toArray()[0];
        return Value.get(value);
    }

    public MapObject getMapObject(final String key) {
        MapObject map = new MapObject();
        Object value = this.get(key);
        // A JSONObject is copied one level into a new map, a CustomMap supplies its own MapObject,
        // and anything else, including a missing key, gives a new empty map.
        if (value != null && value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String currentKey = keys.next();
                try {
                    map.put(currentKey, object.get(currentKey));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (value != null && value instanceof CustomMap) {
            map = ((CustomMap) value).getMapObject();
        }
        return map;
    }

    public MapObject getMap(final String key) {
        return this.getMapObject(key);
    }

    public JSONMap getJSONMap(final String key) {
        Object o = this.get(key);
        JSONMap map;
        // A missing or non-array value becomes an empty JSONArray, so the result is never null.
        if (o instanceof JSONArray) {
            map = new JSONMap((JSONArray) o);
        } else {
            map = new JSONMap(new JSONArray());
        }
        return map;
    }

    public CustomMap getCustomMap() {
        CustomMap map = new CustomMap();
        for (Map.Entry<String, Object> entry : this.entrySet())
            map.put(entry.getKey(), entry.getValue());
        return map;
    }

    @Override
    public Iterator<Object> iterator() {
        return new MapObjectIterator(this);
    }
}
