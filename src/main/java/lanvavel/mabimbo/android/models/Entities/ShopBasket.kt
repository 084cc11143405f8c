/*
 * Holds one basket line: item id, image, name, quantity and price.
 */
package lanvavel.mabimbo.android.models.Entities

data class ShopBasket(
    var id: Int = -1,
    var imageUrl: String = "",
    var quantity: Int = 0,
    var name: String = "",
    var price: Int = 0
)
