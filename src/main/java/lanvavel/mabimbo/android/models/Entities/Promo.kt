/*
 * Holds a promotion (enable flag, value, name, price, product names, end time and image) and moves
 * it through an Android Parcel. writeToParcel writes the fields, and CREATOR hands the parcel to
 * the protected constructor, which reads them back in the same order.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

class Promo(var isEnable: Boolean = false, var value: Int = 0, var productId: MutableList<Int> = mutableListOf(), var name: String = "", var price: Int = 0, var productName: MutableList<String> = mutableListOf(), var end: Long = 0, var image: String = "") : Parcelable {

    // productId is not part of the parcel and starts out empty
    protected constructor(`in`: Parcel) : this(
        `in`.readByte().toInt() != 0,
        `in`.readInt(),
        mutableListOf(),
        `in`.readString()!!,
        `in`.readInt(),
        `in`.createStringArrayList()!!,
        `in`.readLong(),
        `in`.readString()!!)
    {
    }

    /**
     * Writes seven fields in the exact order the Parcel constructor reads them. Adding or
     * reordering a field here needs the same change there, or every later read lands on the wrong
     * value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeByte((if (isEnable) 1 else 0).toByte())
        dest.writeInt(value)
        dest.writeString(name)
        dest.writeInt(price)
        // The list is written with its size, which lets createStringArrayList rebuild it on the
        // read side.
        dest.writeStringList(productName)
        dest.writeLong(end)
        dest.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Promo> = object : Parcelable.Creator<Promo> {
            override fun createFromParcel(`in`: Parcel): Promo {
                return Promo(`in`)
            }

            override fun newArray(size: Int): Array<Promo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
