package lanvavel.mabimbo.android.models.Entities

/**
 * Field defaults let a Pet be built with no arguments.
 */
data class Pet(
    var id: Int = 0,
    var name: String = "",
    var ba: Int = 0,
    var tagId: Int = 0,
    var price: Int = 0
) {

    // On récupère et set le type de pet
    companion object {
        var TYPE_DOG = 27
        var TYPE_CAT = 28
    }
}
