/*
 * Mutable data holder for one messaging entry, with empty or false defaults.
 */
package lanvavel.mabimbo.android.models.Entities

data class MessagingList(
    var bimboId: Int = 0,
    var bimboName: String = "",
    var content: String = "",
    var time: String = "",
    var avatar: String = "",
    var isRead: Boolean = false
)
