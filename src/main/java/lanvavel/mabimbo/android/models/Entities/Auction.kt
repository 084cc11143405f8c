/*
 * Holds one auction record and lets Android pass it between components through a Parcel:
 * writeToParcel writes the six fields, the parcel constructor reads them back, and CREATOR hands
 * that constructor to the framework.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

data class Auction(
    var userId: Int = 0,
    var productId: Int = 0,
    var name: String = "",
    var bo: Int = 0,
    var date: String = "",
    var image: String = ""
) : Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them, so reordering either side shifts
     * later values into the wrong fields.
     */
    protected constructor(parcel: Parcel) : this() {
        userId = parcel.readInt()
        productId = parcel.readInt()
        name = parcel.readString()
        bo = parcel.readInt()
        date = parcel.readString()
        image = parcel.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userId)
        dest.writeInt(productId)
        dest.writeString(name)
        dest.writeInt(bo)
        dest.writeString(date)
        dest.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android requires to rebuild Auction
         * objects from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Auction> = object : Parcelable.Creator<Auction> {
            override fun createFromParcel(parcel: Parcel): Auction {
                return Auction(parcel)
            }

            override fun newArray(size: Int): Array<Auction?> {
                return arrayOfNulls(size)
            }
        }
    }
}
