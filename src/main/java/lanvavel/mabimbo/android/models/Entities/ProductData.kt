/*
 * Pairs a Product with a date string and an owner flag so the three can travel through an Android
 * Parcel. writeToParcel writes them, and CREATOR rebuilds them through the Parcel constructor in
 * the same order.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

data class ProductData(var product: Product = Product(), var date: String = "", var isOwner: Boolean = false) : Parcelable {

    /**
     * Reads the product, then the date, then the owner byte, matching the order in writeToParcel.
     * A nonzero byte becomes true.
     */
    protected constructor(`in`: Parcel) : this(
        `in`.readParcelable<Product>(Product::class.java.classLoader)!!,
        `in`.readString()!!,
        `in`.readByte().toInt() != 0) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(product, flags)
        dest.writeString(date)
        dest.writeByte((if (isOwner) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProductData> = object : Parcelable.Creator<ProductData> {
            override fun createFromParcel(`in`: Parcel): ProductData {
                return ProductData(`in`)
            }

            override fun newArray(size: Int): Array<ProductData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
