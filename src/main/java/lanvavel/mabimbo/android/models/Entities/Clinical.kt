/*
 * Clinical is a plain data holder whose fields all default to zero, null or false.
 */
package lanvavel.mabimbo.android.models.Entities

data class Clinical(
    var id : Int = 0,
    var name : String? = null,
    var image : String? = null,
    var information : String? = null,
    var description : String? = null,
    var ba : Int = 0,
    var price : Int = 0,
    var isAvailable : Boolean = false
)
