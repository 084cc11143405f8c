/*
 * Holds one dress's numeric id and its name.
 */
package lanvavel.mabimbo.android.models.Entities

public data class DressingDress(
    public var id: Int = 0,
    public var name: String = ""
) {
}
