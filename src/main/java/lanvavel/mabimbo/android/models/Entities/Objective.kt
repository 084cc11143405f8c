/*
 * Objective is a mutable data class that Android can pass inside a Parcel. writeToParcel writes
 * its five fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

data class Objective(
    var picto: String = "",
    var isOK: Boolean = false,
    var title: String = "",
    var desc: String = "",
    var counter: String = ""
) : Parcelable {

    /**
     * The reads must keep writeToParcel's order. A null string read fails the !! check.
     */
    protected constructor(`in`: Parcel) : this(
        `in`.readString()!!,
        `in`.readByte().toInt() != 0,
        `in`.readString()!!,
        `in`.readString()!!,
        `in`.readString()!!
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(picto)
        // isOK is stored as byte 1 or 0 and decoded as nonzero meaning true.
        dest.writeByte((if (isOK) 1 else 0).toByte())
        dest.writeString(title)
        dest.writeString(desc)
        dest.writeString(counter)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Objective> = object : Parcelable.Creator<Objective> {
            override fun createFromParcel(`in`: Parcel): Objective {
                return Objective(`in`)
            }

            override fun newArray(size: Int): Array<Objective?> {
                return arrayOfNulls(size)
            }
        }
    }

}
