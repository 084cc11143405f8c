/*
 * Builds a category from a map entry and chooses its drawable resource path from the dressing type
 * and the id.
 */
package lanvavel.mabimbo.android.models.Entities

import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.models.DressingModel

public data class DressingCategory(
    var id: Int = 0,
    var name: String = "",
    var image: String = "",
    var filters: MapObject = MapObject()
) {


    constructor(category: MapObject, dressingType: Int) : this() {
        this.id = category.getInt("id")
        this.name = category.getString("name")
        this.filters = category.getMap("filters")

        // For example, id 5 with dressingType 3 gives "drawable/categorie_3_5". Id 21 under the
        // boyfriend type instead gets the fixed path "drawable/categorie_1_21".
        this.image = if (this.id == 21 && dressingType == DressingModel.DRESSING_BOYFRIEND) {
            "drawable/categorie_1_21"
        } else {
            "drawable/categorie_" + dressingType + "_" + this.id
        }
    }
}
