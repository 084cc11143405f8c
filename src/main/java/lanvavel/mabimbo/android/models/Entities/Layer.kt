/*
 * Describes one picture layer: its size, x/y/z placement, position and extra map data.
 */
package lanvavel.mabimbo.android.models.Entities

import lanvavel.mabimbo.android.helpers.MapObject

public data class Layer(
    var key: String = "",
    var picture: String = "",
    var width: Int = 0,
    var height: Int = 0,
    var x: Int = 0,
    var y: Int = 0,
    var z: Int = 0,
    var position: Int = 0,
    var more: MapObject = MapObject()
) {

    /**
     * Any picture with one or more characters counts, including whitespace-only text.
     */
    public fun hasPicture() : Boolean {
        return picture.length > 0
    }
}
