/*
 * Converts org.json arrays and objects into nested CustomMap trees whose leaves are strings,
 * booleans or null. The array and object forms call each other recursively. Array elements that
 * are id/value pairs become keyed entries, and other elements collect under the key array.
 * convertType maps the words null, true and false to Java values and keeps other text as a string,
 * so numbers end up as strings.
 */
package lanvavel.mabimbo.android.old.lib.http;

import lanvavel.mabimbo.android.old.lib.CustomMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToJavaObject {

	private static Object convertType(String value) {
		switch (value) {
		case "null":
			return null;
		case "false":
			return false;
		case "true":
			return true;
		default:
			return value;
		}
	}

	public static CustomMap convertJsonToJava(JSONArray jsonItem) {
		ArrayList<Object> array = new ArrayList<Object>();
		CustomMap map = new CustomMap();

		for (int i = 0; i < jsonItem.length(); i++) {
			try {
				JSONObject itemJsonObject = jsonItem.getJSONObject(i);
				// An element counts as a pair only if it has exactly two keys, and those are id
				// and value.
				Boolean assoc = true;
				if ((itemJsonObject.names() == null)
						|| (itemJsonObject.names().length() != 2)) {
					assoc = false;
				} else {
					for (int j = 0; j < itemJsonObject.names().length(); j++) {
						if (!itemJsonObject.names().get(j).equals("id")
								&& !itemJsonObject.names().get(j).equals("value")) {
							assoc = false;
						}
					}
				}
				if (!assoc) {
					array.add(convertJsonToJava(itemJsonObject, false));
				} else {
					// The value is judged by its string form: a leading { means a nested object,
					// otherwise an array cast is tried, and a non-array falls back to convertType.
					if (itemJsonObject.get("value").toString().equals("")) {
						map.put(itemJsonObject.get("id").toString(),
								convertType(""));
					} else if (!itemJsonObject.get("value").toString().equals("")
							&& itemJsonObject.get("value").toString().substring(0, 1)
									.equals("{")) {
						map.put(itemJsonObject.get("id").toString(),
								convertJsonToJava(
										itemJsonObject.getJSONObject("value"), false));
					} else {
						try {
							map.put(itemJsonObject.get("id").toString(),
									convertJsonToJava((JSONArray) itemJsonObject
											.get("value")));
						} catch (Exception e2) {
							map.put(itemJsonObject.get("id").toString(),
									convertType(itemJsonObject.get("value").toString()));
						}
					}
				}
			} catch (JSONException e) {
				// not an object (or not readable as one): keep the raw value
				try {
					array.add(jsonItem.get(i).toString());
				} catch (JSONException e1) {
				}
			}
		}
		// Example: [{"id":"a","value":"true"},5] gives {a=true, array=["5"]}; the array key
		// appears only when some element was not a pair.
		if (array.size() > 0) {
			map.put("array", array);
		}
		return map;
	}

	public static CustomMap convertJsonToJava(JSONObject jsonItem, Boolean check) {
		CustomMap map = new CustomMap();
		// With check set, a response holding content, sid and token returns just those three; if
		// one is missing, the generic walk below runs on the same map and replaces content.
		if (check) {
			try {
				map.put("content",
						convertJsonToJava((JSONArray) jsonItem.getJSONArray("content")));
				map.put("sid", jsonItem.get("sid"));
				map.put("token", jsonItem.get("token"));
				return map;
			} catch (JSONException e) {
			}
		}
		if (jsonItem.names() != null) {
			for (int i = 0; i < jsonItem.names().length(); i++) {
				try {
					// A failed array cast falls to getJSONObject, whose JSONException reaches the
					// outer catch; there getJSONArray fails too and the value is stored through
					// convertType.
					try {
						map.put(
								jsonItem.names().get(i).toString(),
								convertJsonToJava((JSONArray) jsonItem.get(jsonItem
										.names().get(i).toString())));
					} catch (Exception e) {
						map.put(
								jsonItem.names().get(i).toString(),
								convertJsonToJava(
										(JSONObject) jsonItem.getJSONObject(
												jsonItem.names().get(i)
														.toString()), false));
					}
				} catch (JSONException e1) {
					try {
						try {
							map.put(
									jsonItem.names().get(i).toString(),
									convertJsonToJava((JSONArray) jsonItem
											.getJSONArray(jsonItem.names().get(i)
													.toString())));
						} catch (Exception e2) {
							map.put(jsonItem.names().get(i).toString(), convertType(jsonItem.get(
									jsonItem.names().get(i).toString())
									.toString()));
						}
					} catch (JSONException e3) {
					}
				}
			}
		}
		return map;
	}
}
