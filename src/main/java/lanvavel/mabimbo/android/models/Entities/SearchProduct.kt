/*
 * Holds the current product search filters; clear() restores the defaults and hasSearch() reports
 * whether any filter is set.
 */
package lanvavel.mabimbo.android.models.Entities

data class SearchProduct(
    var words: String = "",
    var tagId: Int = 0,
    var colors: MutableList<Int> = mutableListOf(),
    var priceMin: Int = 1,
    var priceMax: Int = 10000
) {
    /**
     * Resets every field to its constructor default, so hasSearch() returns false afterwards.
     */
    fun clear() {
        this.words = ""
        this.tagId = 0
        this.colors = mutableListOf()
        this.priceMin = 1
        this.priceMax = 10000
    }

    /**
     * True once any filter differs from its default; priceMin counts only above 1, so priceMin 0
     * alone still gives false.
     */
    fun hasSearch() =
        this.words.isNotEmpty() || this.tagId != 0 || this.colors.isNotEmpty() || this.priceMin > 1 || this.priceMax != 10000
}
