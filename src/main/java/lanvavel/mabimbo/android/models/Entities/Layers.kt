package lanvavel.mabimbo.android.models.Entities

import android.util.SparseArray
import lanvavel.mabimbo.android.helpers.MapObject
import org.json.JSONException
import org.json.JSONObject

/**
 *
 * Layers is a optimized List class to Layer entity
 *
 */
class Layers : SparseArray<Layer>, MutableIterable<Layer> {

    /**
     * Initialize layers and populate layers [SparseArray]
     * @param map
     */
    constructor(map: MapObject) {
        // Get all key from map
        // For every key
        for ((zIndex, entryMap) in map.entries.withIndex()) {
            // Find mapObject at entry key
            val mapObject = map.getMapObject(entryMap.key)
            // Create new layer
            val layer = Layer()
            // Set layer key to entry key
            layer.key = entryMap.key
            // Set layer picture to mapObject picture
            layer.picture = mapObject.getString("picture")
            // Set layer width to mapObject width
            layer.width = mapObject.getInt("width")
            // Set layer height to mapObject height
            layer.height = mapObject.getInt("height")
            // Set layer x to mapObject x
            layer.x = mapObject.getInt("x")
            // Set layer y to ampObject y
            layer.y = mapObject.getInt("y")
            // Set layer z to ampObject z
            layer.z = mapObject.getInt("z")
            // Set layer info to mapObject info
            layer.more = mapObject.getMapObject("more")
            // Add layer to SparseArray at zIndex
            put(zIndex, layer)
        }
    }

    /**
     * Walks slots in position order; the constructor's keys run 0 to size()-1, so position and key
     * match.
     */
    override fun iterator(): MutableIterator<Layer> {
        return LayerIterator(this)
    }

    /**
     * Selection sort by ascending z. get(i) reads by key, so keys must run 0 to size()-1 with none
     * missing.
     */
    fun sortByZIndex() {
        for (i in 0..size() - 2) {
            var minimum = get(i).z
            var index = 0
            for (j in i + 1..size() - 1) {
                if (get(j).z < minimum) {
                    minimum = get(j).z
                    index = j
                }
            }
            if (index > 0) {
                val layerTemp = get(i)
                put(i, get(index))
                put(index, layerTemp)
            }
        }
    }

    /**
     * Swaps the layer with the next slot and trades one z step, so slot order and z stay in line.
     * Example: layer z=5 at 2, next z=6 at 3 gives layer z=6 at 3, other z=5 at 2. The last slot
     * is left as is.
     */
    fun upLayer(layer: Layer) {
        // SparseArray.indexOfValue compares by reference, so the very instance held here must be
        // passed.
        val index = indexOfValue(layer)
        if (index >= 0 && index < size() - 1) {
            val layerTemp = get(index + 1)
            layerTemp.z = layerTemp.z - 1
            layer.z = layer.z + 1
            put(index + 1, layer)
            put(index, layerTemp)
        }
    }

    /**
     * Mirror of upLayer: swaps with the previous slot and trades one z step; the first slot is
     * left as is.
     */
    fun downLayer(layer: Layer) {
        val index = indexOfValue(layer)
        if (index > 0) {
            val layerTemp = get(index - 1)
            layerTemp.z = layerTemp.z + 1
            layer.z = layer.z - 1
            put(index - 1, layer)
            put(index, layerTemp)
        }
    }

    fun getLayerAtKey(key: String): Layer {
        // An unknown key gives a fresh empty Layer, never null.
        return this.firstOrNull { it.key == key } ?: Layer()
    }

    fun getLayersId(): JSONObject {
        val data = JSONObject()
        for (layer in this) {
            // Only layers whose more map is non-empty with dressing set are listed.
            if (!layer.more.isEmpty() && layer.more.getBoolean("dressing")) {
                try {
                    if (layer.hasPicture()) {
                        // Keeps the file name's id. Example: "a/b/p123~4.png" gives "p123~4.png",
                        // then "p123~4", then "123~4", then "123".
                        data.put(layer.key, layer.picture.split("/".toRegex()).dropLastWhile { it.isEmpty() }.last().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }[0].replace("p", "").split("~".toRegex()).dropLastWhile { it.isEmpty() }[0])
                    } else {
                        // Dressing layers without a picture still get their key, with an empty
                        // value.
                        data.put(layer.key, "")
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        return data
    }

    private class LayerIterator(val mLayers: Layers) : MutableIterator<Layer> {
        private var mIndex = 0
        private var mCurrentLayer: Layer? = null

        override fun hasNext(): Boolean {
            return mIndex < mLayers.size()
        }

        override fun next(): Layer {
            // Finds the slot at mIndex; past the end the previous layer is returned.
            for (index in 0..mLayers.size() - 1) {
                if (index == mIndex) {
                    mCurrentLayer = mLayers.valueAt(index)
                    break
                }
            }
            mIndex++
            return mCurrentLayer ?: Layer()
        }

        override fun remove() {
            if (mCurrentLayer != null) {
                mIndex--
                mLayers.removeAt(mIndex)
                mCurrentLayer = null
            }
        }
    }
}
