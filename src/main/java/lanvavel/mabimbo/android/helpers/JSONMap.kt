/*
 * Wraps a JSON array of entry objects that each carry an "id" and a "value", and looks a value up
 * by scanning for the first entry whose "id" equals the requested string. Each typed getter first
 * sets the shared mHasError flag to true and clears it only when it finds and converts a matching
 * value, so callers read hasError() right after a getter to tell a real value from the default it
 * returns. Positional getters index the wrapped array directly, and several MapObject builders
 * first fetch a JSONObject through getJSONObject and then copy its keys. An optional second array
 * holds error entries, which getErrorString reads and which hasJSONError flags at construction.
 * The class extends JSONArray but sends toString, length and getJSONObject(Int) to the wrapped
 * array instead of its own empty contents.
 */
package lanvavel.mabimbo.android.helpers

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The superclass is built empty, and only toString, length and getJSONObject(Int) are overridden
 * to reach mJson, so any other inherited JSONArray method sees no elements. mJsonError may be
 * null.
 */
class JSONMap(private var mJson: JSONArray, private val mJsonError: JSONArray?) : JSONArray() {

    /**
     * Holds the outcome of the most recent lookup only. Each getter overwrites it, so read it
     * through hasError() immediately after the call it describes.
     */
    private var mHasError: Boolean
    /**
     * Set once during init when the error array is non-null and has at least one element; nothing
     * changes it afterwards.
     */
    private var mHasJSONError = false

    init {
        this.mHasError = false

        // isEmpty treats null as empty, so a null error array leaves mHasJSONError false.
        if (!mJsonError.isEmpty()) {
            this.mHasJSONError = true
        }
    }

    /**
     * Used for responses that come without an error array.
     */
    constructor(json: JSONArray) : this(json, null)

    /**
     * Serializes the wrapped array rather than the empty superclass contents.
     */
    override fun toString(): String {
        return mJson.toString()
    }

    /**
     * A member extension, usable only inside this class; both null and zero length count as empty.
     */
    fun JSONArray?.isEmpty(): Boolean {
        return this == null || this.length() == 0
    }

    private fun logError(e: Exception) {

    }

    /**
     * Returns true at the first entry whose "id" matches. An element that is not an object, or one
     * with no "id" key, throws JSONException, which is caught so the scan moves on to the next
     * index. Does not touch mHasError.
     */
    fun hasKey(id: String): Boolean {
        var exists = false

        val length = this.mJson.length()
        for (i in 0 until length) {
            try {
                val jsonObj = this.mJson.getJSONObject(i)

                if (jsonObj.containsId(id)) {
                    return true
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return exists
    }

    /**
     * Returns "" both when no entry matches and when the matched value is JSON null; only
     * hasError() tells the two apart (false for null, true for no match). If the matched entry has
     * no "value" key, get throws, the catch swallows it and the scan goes on to later entries with
     * the same id.
     */
    fun getString(id: String): String {
        var res: String = ""
        this.mHasError = true
        val length = this.mJson.length()
        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    // The NULL sentinel check keeps a JSON null from being returned as text; the
                    // break then ignores any later entries with the same id.
                    res = if (jsonObject.get("value") == JSONObject.NULL) "" else jsonObject.getString("value")
                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }
        return res
    }

    /**
     * Expects "value" to be a JSON array. Non-string elements become "" so the result keeps the
     * array's length and indices; for example ["a<br />b", 3] gives ["a\nb", ""]. If "value" is
     * not an array, the exception is caught and the scan continues, so the list stays empty and
     * the flag stays set unless a later entry matches.
     */
    fun getListString(id: String): List<String> {
        val res = mutableListOf<String>()
        this.mHasError = true

        val length = this.mJson.length()
        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    val values = jsonObject.getJSONArray("value")

                    val sizeOfArray = values.length()
                    for (j in 0 until sizeOfArray) {
                        if (values.get(j) is String) {
                            // The pattern contains no regex metacharacters, so every literal "<br
                            // />" is replaced with a newline.
                            res.add(values.getString(j).replace("<br />".toRegex(), "\n"))
                        } else {
                            res.add("")
                        }
                    }

                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    @JvmOverloads
    fun getInt(id: String, defaultValue: Int = 0): Int {
        var res = defaultValue
        this.mHasError = true

        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    if (jsonObject.get("value") is Int) {
                        res = jsonObject.getInt("value")
                        this.mHasError = false
                    } else if (jsonObject.get("value") is String) {
                        try {
                            res = jsonObject.getString("value").toInt()
                            this.mHasError = false
                        } catch (e: Exception) {
                            logError(e)
                        }

                    }

                    // The search stops at the first matching entry whether or not conversion
                    // succeeded, so a matched entry with an unusable value never falls through to
                    // later duplicates.
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res

    }

    /**
     * Follows the getInt pattern with an added Long branch: Int values widen to Long, numeric
     * strings parse with toLong, and every other type keeps defaultValue with the flag set.
     */
    @JvmOverloads
    fun getLong(id: String, defaultValue: Long = 0): Long {
        var res = defaultValue
        this.mHasError = true

        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    if (jsonObject.get("value") is Int) {
                        res = jsonObject.getInt("value").toLong()
                        this.mHasError = false
                    } else if (jsonObject.get("value") is Long) {
                        res = jsonObject.getLong("value")
                        this.mHasError = false
                    } else if (jsonObject.get("value") is String) {
                        try {
                            res = jsonObject.getString("value").toLong()
                            this.mHasError = false
                        } catch (e: Exception) {
                            logError(e)
                        }

                    }

                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Any Number element is read through getInt, so a non-integer such as 2.7 is narrowed to an
     * integer. Non-numbers such as strings or nulls become 0, which keeps the positions aligned
     * with the source array.
     */
    fun getListInt(id: String): List<Int> {
        val res = mutableListOf<Int>()
        this.mHasError = true

        val length = this.mJson.length()
        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    val values = jsonObject.getJSONArray("value")

                    val sizeOfArray = values.length()
                    for (j in 0 until sizeOfArray) {
                        if (values.get(j) is Number) {
                            res.add(values.getInt(j))
                        } else {
                            res.add(0)
                        }
                    }

                    this.mHasError = false
                    break
                }

            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Works like getListInt but reads elements with getLong; the 0 added for a non-number is a
     * Long here because of the list's element type.
     */
    fun getListLong(id: String): List<Long> {
        val res = mutableListOf<Long>()
        this.mHasError = true

        val length = this.mJson.length()
        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    val values = jsonObject.getJSONArray("value")

                    val sizeOfArray = values.length()
                    for (j in 0 until sizeOfArray) {
                        if (values.get(j) is Number) {
                            res.add(values.getLong(j))
                        } else {
                            res.add(0)
                        }
                    }

                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Unlike the other list getters, this one does no per-element type check. If getBoolean throws
     * on an element, the catch sits outside the element loop, so elements already added stay in
     * the result, the flag stays true and the scan goes on to later entries.
     */
    fun getListBool(id: String): List<Boolean> {
        val res = mutableListOf<Boolean>()
        this.mHasError = true
        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    val values = jsonObject.getJSONArray("value")

                    val sizeOfArray = values.length()
                    for (j in 0 until sizeOfArray) {
                        res.add(values.getBoolean(j))
                    }

                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }
        return res
    }

    /**
     * Only a real Boolean value is accepted. A matched entry of any other type ends the search
     * with false and hasError() true, which is how isBoolean tells a real false from a missing or
     * mistyped value.
     */
    fun getBoolean(id: String): Boolean {
        var res: Boolean = false
        this.mHasError = true
        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)
                if (jsonObject.containsId(id)) {
                    if (jsonObject.get("value") is Boolean) {
                        res = jsonObject.getBoolean("value")
                        this.mHasError = false
                    }

                    break
                }
            } catch (e: JSONException) {

            }

        }
        return res

    }

    /**
     * There is no type check here; conversion is left to JSONObject.getDouble. If it throws, the
     * break is skipped, so the scan continues to later entries with the same id.
     */
    fun getDouble(id: String): Double {
        var res = 0.0
        this.mHasError = true

        val length = this.mJson.length()
        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)
                if (jsonObject.containsId(id)) {
                    res = jsonObject.getDouble("value")
                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Copies the keys of the nested "value" object into a Kotlin map, converting each value with
     * getString. The key names are collected into a list first and then read one by one.
     */
    fun getMap(id: String): Map<String, String> {
        val res = mutableMapOf<String, String>()
        this.mHasError = true

        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)
                if (jsonObject.containsId(id)) {
                    val valueJsonObject = jsonObject.getJSONObject("value")
                    val keysToCopyIterator = valueJsonObject.keys()
                    val keysToCopyList = mutableListOf<String>()
                    while (keysToCopyIterator.hasNext()) {
                        val key = keysToCopyIterator.next()
                        keysToCopyList.add(key)
                    }

                    for (key in keysToCopyList) {
                        res[key] = valueJsonObject.getString(key)
                    }


                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Wraps a nested array value in a new JSONMap with no error array, so the child keeps its own
     * error flag. When nothing matches or the value is not an array, the result is an empty
     * JSONMap whose length() is 0.
     */
    fun getJSONMap(id: String): JSONMap {
        var res = JSONMap(JSONArray(), null)
        this.mHasError = true

        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)
                if (jsonObject.containsId(id)) {
                    if (jsonObject.get("value") is JSONArray) {
                        val jsonArray = jsonObject.getJSONArray("value")
                        res = JSONMap(jsonArray, null)

                        this.mHasError = false
                    }
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Ignores ids and copies every key of the object at position, including "id" and "value"
     * themselves, with raw values, so nested objects and arrays are kept as they are. A position
     * out of range or an element that is not an object throws JSONException, which is caught and
     * leaves an empty MapObject with the flag set.
     */
    fun getMapAtPosition(position: Int): MapObject {
        val res = MapObject()
        this.mHasError = true

        try {
            val jsonObject = this.mJson.getJSONObject(position)
            val keysToCopyIterator = jsonObject.keys()
            val keysToCopyList = mutableListOf<String>()

            while (keysToCopyIterator.hasNext()) {
                val key = keysToCopyIterator.next()
                keysToCopyList.add(key)
            }

            for (key in keysToCopyList) {
                res[key] = jsonObject.get(key)
            }

            this.mHasError = false

        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    /**
     * Here id is a key read directly from the object at position, not a value matched against an
     * entry's "id" field.
     */
    fun getJSONString(id: String, position: Int): String {
        var res = ""
        this.mHasError = true

        try {
            val jsonObject = this.mJson.getJSONObject(position)
            res = jsonObject.getString(id)

            this.mHasError = false
        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    /**
     * Same result as getDataForJSONObject with the same arguments.
     */
    fun getJsonMapObject(id: String, position: Int): MapObject {
        return getDataForJSONObject(id, position)
    }


    /**
     * A positional key read like getJSONString, with conversion left to JSONObject.getInt; on
     * failure it returns 0 with the flag set.
     */
    fun getJSONInt(id: String, position: Int): Int {
        var res = 0
        this.mHasError = true

        try {
            val jsonObject = this.mJson.getJSONObject(position)
            res = jsonObject.getInt(id)

            this.mHasError = false
        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    // Reads from the wrapped array rather than from this (empty) JSONArray
    override fun getJSONObject(position: Int): JSONObject {
        // Starting from an empty object lets getMapObjectAt iterate keys without a null check when
        // the position is bad.
        var res = JSONObject()
        this.mHasError = true

        try {
            res = this.mJson.getJSONObject(position)
            this.mHasError = false
        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    /**
     * Returns the "value" of the first matching entry only when it is a nested JSONObject;
     * otherwise it returns an empty object, and only hasError() shows the difference.
     */
    fun getJSONObject(id: String): JSONObject {
        var res = JSONObject()
        this.mHasError = true

        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    if (jsonObject.get("value") is JSONObject) {
                        res = jsonObject.getJSONObject("value")

                        this.mHasError = false
                    }
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }

        return res
    }

    /**
     * Reads key id directly from the object at position. get throws when the key is missing, and
     * the catch turns that into an empty object.
     */
    fun getJSONObject(id: String, position: Int): JSONObject {
        var res = JSONObject()
        this.mHasError = true

        try {
            val jsonObject = this.mJson.getJSONObject(position)

            if (jsonObject.get(id) is JSONObject) {
                res = jsonObject.getJSONObject(id)
                this.mHasError = false
            }

        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    /**
     * Builds a MapObject from whatever getJSONObject(id, position) returns under key id, copying
     * each key with its raw value; an empty object yields an empty MapObject.
     */
    fun getDataForJSONObject(id: String, position: Int): MapObject {
        this.mHasError = true
        val res = MapObject()
        val jsonObject = this.getJSONObject(id, position)

        try {
            val keysToCopyIterator = jsonObject.keys()
            val keysToCopyList = mutableListOf<String>()

            while (keysToCopyIterator.hasNext()) {
                val key = keysToCopyIterator.next()
                keysToCopyList.add(key)
            }

            for (key in keysToCopyList) {
                res[key] = jsonObject.get(key)
            }

            this.mHasError = false
        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    /**
     * Does the same copying as getMapAtPosition but goes through the overridden
     * getJSONObject(Int), which already catches index errors and returns an empty object.
     */
    fun getMapObjectAt(position: Int): MapObject {
        this.mHasError = true
        val res = MapObject()
        val jsonObject = this.getJSONObject(position)

        try {
            val keysToCopyIterator = jsonObject.keys()
            val keysToCopyList = mutableListOf<String>()
            while (keysToCopyIterator.hasNext()) {
                val key = keysToCopyIterator.next()
                keysToCopyList.add(key)
            }

            for (key in keysToCopyList) {
                res[key] = jsonObject.get(key)
            }

            this.mHasError = false
        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }


    /**
     * Wraps each element of the matched "value" array with MapObject's JSONObject constructor. An
     * element that is not an object throws after earlier elements were already added, and the scan
     * then continues.
     */
    fun getListMapObject(id: String): List<MapObject> {
        val res = mutableListOf<MapObject>()
        this.mHasError = true
        val length = this.mJson.length()

        for (i in 0 until length) {
            try {
                val jsonObject = this.mJson.getJSONObject(i)

                if (jsonObject.containsId(id)) {
                    val valueJsonArray = jsonObject.getJSONArray("value")
                    val sizeOfArray = valueJsonArray.length()

                    for (j in 0 until sizeOfArray) {
                        res.add(MapObject(valueJsonArray.getJSONObject(j)))
                    }

                    this.mHasError = false
                    break
                }
            } catch (e: JSONException) {
                logError(e)
            }

        }
        return res
    }

    /**
     * Works like getDataForJSONObject, but finds the object with the id-matching getJSONObject(id)
     * instead of a position.
     */
    fun getJsonMapObject(id: String): MapObject {
        this.mHasError = true
        val res = MapObject()
        val jsonObject = this.getJSONObject(id)

        try {
            val keysToCopyIterator = jsonObject.keys()
            val keysToCopyList = mutableListOf<String>()

            while (keysToCopyIterator.hasNext()) {
                val key = keysToCopyIterator.next()
                keysToCopyList.add(key)
            }

            for (key in keysToCopyList) {
                res[key] = jsonObject.get(key)
            }

            this.mHasError = false
        } catch (e: JSONException) {
            logError(e)
        }

        return res
    }

    /**
     * Reports the wrapped array's size, so a loop from 0 until length() with getJSONObject(Int)
     * covers every entry of mJson.
     */
    override fun length(): Int {
        return this.mJson.length()
    }

    /**
     * Error entries are read by key id directly, not through "id"/"value". Every entry is visited,
     * so the last one holding the key wins; for example [{"msg":"a"},{"msg":"b"}] gives "b" for
     * "msg". When the error array is null or empty, the flag is left as the previous call set it.
     */
    fun getErrorString(id: String): String {
        var res: String = ""

        if (this.mJsonError != null && this.mJsonError.length() > 0) {
            this.mHasError = true

            val length = this.mJsonError.length()

            for (i in 0 until length) {
                try {
                    val jsonObject = this.mJsonError.getJSONObject(i)
                    res = jsonObject.getString(id)
                    this.mHasError = false
                } catch (e: JSONException) {
                    logError(e)
                }

            }
        }

        return res

    }

    fun hasError(): Boolean {
        return mHasError
    }

    fun hasJSONError(): Boolean {
        return this.mHasJSONError
    }

    /**
     * Runs getBoolean only for its effect on mHasError and discards the value; the flag stays
     * changed after this returns. isInt and isString work the same way.
     */
    fun isBoolean(key: String): Boolean {
        this.getBoolean(key)
        return !mHasError
    }

    /**
     * Numeric strings such as "7" also count as Int, because getInt parses String values.
     */
    fun isInt(key: String): Boolean {
        this.getInt(key)
        return !mHasError
    }

    /**
     * A JSON null value counts as a string here, because getString clears the flag for it.
     */
    fun isString(key: String): Boolean {
        this.getString(key)
        return !mHasError
    }

    /**
     * Returns at the first matching entry: true when the value's toString is "null", which
     * includes JSON null and the string "null", and false otherwise. With no match, the result is
     * false unless some entry threw JSONException, which sets res to true; for an empty array the
     * range 0..-1 is empty, so the result is false.
     */
    fun isNull(id: String): Boolean {
        val length = this.mJson.length() - 1
        var res: Boolean = false
        for (i in 0..length) {
            try {
                val jsonObject = mJson.getJSONObject(i)
                if (jsonObject.containsId(id)) {
                    if (jsonObject.get("value") == null || jsonObject.get("value").toString() == "null") {
                        return true
                    } else {
                        return false
                    }
                }
            } catch (e: JSONException) {
                res = true
            }

        }
        return res
    }

    @Throws(JSONException::class)
    fun JSONObject.containsId(id: String): Boolean {
        return this.get("id") == id;
    }
}
