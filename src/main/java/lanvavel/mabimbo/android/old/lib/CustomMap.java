/*
 * A string-keyed HashMap for parsed response data whose getters convert stored values to the
 * requested type. Key getters return null for a missing key, except getMap, which returns a fresh
 * empty map. Numeric getters parse the value's toString, while getBoolean, getArray and
 * getArrayOfCustomMap cast and throw ClassCastException on a mismatched type.
 */
package lanvavel.mabimbo.android.old.lib;

import lanvavel.mabimbo.android.helpers.MapObject;

import com.google.common.collect.HashBiMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class CustomMap extends HashMap<String, Object> implements Serializable {
	private static final long serialVersionUID = 1L;


	public Boolean getBoolean(String s) {
		return get(s) == null ? null : (Boolean) get(s);
	}
	
	public String getString(String s) {
		return get(s) == null ? null : !String.class.isInstance(get(s)) ? get(s).toString() : (String) get(s);
	}
	
	public Integer getInteger(String s) {
		Integer value;
		if (get(s) == null) {
			value = null;
		}
		else {
			try {
				// Falls back through getFloat and truncates: "7" gives 7, "7.9" gives 7, and "abc"
				// gives null.
				value = Integer.parseInt(get(s).toString());
			}
			catch (Exception e) {
				try {
					value = getFloat(s).intValue();
				}
				catch (Exception e2) {
					value = null;
				}
			}
		}
		
		return value;
	}
	
	public Long getLong(String s) {
		// Unlike getInteger, getLong and getFloat throw NumberFormatException on a non-numeric
		// value instead of returning null.
		return get(s) == null ? null : Long.parseLong(get(s).toString());
	}
	
	public Float getFloat(String s) {
		return get(s) == null ? null : Float.parseFloat(get(s).toString());
	}
	
	public ArrayList<Object> getArray(String s) {
		return get(s) == null ? null : (ArrayList<Object>) get(s);
	}
	
	public ArrayList<Boolean> getArrayOfBoolean(String s) {
		return get(s) == null ? null : (ArrayList<Boolean>) get(s);
	}
	
	public ArrayList<Integer> getArrayOfInteger(String s) {
		ArrayList<Integer> results;
		if (get(s) == null) {
			results = null;
		}
		else {
			results = new ArrayList<Integer>();
			for (Object object : getArray(s)) {
				// Each element is parsed from its toString, so an element such as "1.5" throws
				// NumberFormatException.
				results.add(Integer.parseInt(object.toString()));
			}
		}
		
		return results;
	}
	
	public ArrayList<ArrayList<String>> getArrayOfArray(String s) {
		ArrayList<ArrayList<String>> results;
		if (get(s) == null) {
			results = null;
		}
		else {
			results = new ArrayList<ArrayList<String>>();
			for (Object object : getArray(s)) {
				results.add((ArrayList<String>) object);
			}
		}
		
		return results;
	}
	
	public ArrayList<String> getArrayOfString(String s) {
		ArrayList<String> results;
		if (get(s) == null) {
			results = null;
		}
		else {
			results = new ArrayList<String>();
			for (Object object : getArray(s)) {
				results.add(object.toString());
			}
		}
		
		return results;
	}
	
	public ArrayList<CustomMap> getArrayOfCustomMap(String s) {
		return get(s) == null ? null : (ArrayList<CustomMap>) get(s);
	}
	
	public CustomMap getMap(String s) {
		// Never returns null: a missing or non-CustomMap value yields a new empty map that is not
		// stored, so writes to it are lost.
		return (get(s) == null) ? new CustomMap() : (get(s) instanceof CustomMap) ? (CustomMap) get(s) : new CustomMap();
	}
	
	public CustomMap orderByKey() {
		CustomMap results = new CustomMap();
		
		// Keys are visited in sorted order and every value is turned into its string form, so
		// values must be non-null.
		SortedSet<String> keys = new TreeSet<String>(this.keySet());
		
		for (String key : keys) { 
		   String value = get(key).toString();
		   results.put(key, value);
		} 
		
		return results;
	}
	
	public HashBiMap<String, Object> getHashBiMap() {
		HashBiMap<String, Object> hbp = HashBiMap.create(this.size());
		Iterator<Map.Entry<String, Object>> it = this.entrySet().iterator();
		Map.Entry<String, Object> entry;
		String key;
		Object value;
		
		while (it.hasNext()) {
			entry = it.next();
			key = entry.getKey();
			value = entry.getValue();
			// HashBiMap rejects a value already bound to another key, so two keys with equal
			// values make this put throw IllegalArgumentException.
			hbp.put(key, value);
		}
		
		return hbp;
	}
	
	public Object getObject(String s) {
		return get(s) == null ? null : get(s);
	}
	
	public MapObject getMapObject() {
		MapObject mapObject = new MapObject();
		Iterator<Map.Entry<String, Object>> it = this.entrySet().iterator();
		Map.Entry<String, Object> entry;
		
		while (it.hasNext()) {
			entry = it.next();
			mapObject.put(entry.getKey(), entry.getValue());
		}
		return mapObject;
	}
}
