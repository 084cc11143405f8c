/*
 * Describes a shop list entry with a name, a params string and a list of allowed shop ids, and
 * makes it Parcelable so Android can pass it between components.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class ShopListItem(
    var name: String = "",
    var params: String = "",
    var allowShopId: MutableList<Int> = mutableListOf()
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them, and a null string becomes empty;
     * allowShopId is not parcelled, so it keeps its empty default.
     */
    protected constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        params = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(params)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShopListItem> = object : Parcelable.Creator<ShopListItem> {
            override fun createFromParcel(parcel: Parcel): ShopListItem {
                return ShopListItem(parcel)
            }

            override fun newArray(size: Int): Array<ShopListItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
