/*
 * Mutable scenery record; background defaults to "default" and housePart to 1.
 */
package lanvavel.mabimbo.android.models.Entities

data class Scenery(
    var id: Int = 0,
    var stringKey: String = "",
    var name: String = "",
    var background: String = "default",
    var destId: Int = 0,
    var housePart: Int = 1
)
