/*
 * Mutable data holder for one salon entry; every field has a default, so an empty instance can be
 * built and filled in later.
 */
package lanvavel.mabimbo.android.models.Entities

data class Salon(
    var id: Int = 0,
    var name: String = "",
    var image: String = "",
    var information: String = "",
    var description: String = "",
    var ba: Int = 0,
    var price: Int = 0,
    var secondaryPrice: Int = 0,
    var thirdPrice: Int = 0,
    var fourthPrice: Int = 0,
    var isAvailable: Boolean = false,
    var type: String = ""
)
