/*
 * PetInfo is a mutable data class that Android can pass inside a Parcel. writeToParcel writes id,
 * name, ba, typeId and slotType in that order, and the Parcel constructor, reached through
 * CREATOR, reads them back the same way. The companion also holds slot-type strings.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

data class PetInfo(
    var id: Int = 0,
    var name: String = "",
    var ba: Int = 0,
    var typeId: Int = 0,
    var slotType: String = ""
) : Parcelable {

    /**
     * The reads must mirror writeToParcel's order. A null name or slotType fails on !!.
     */
    protected constructor(`in`: Parcel) : this(
        `in`.readInt(),
        `in`.readString()!!,
        `in`.readInt(),
        `in`.readInt(),
        `in`.readString()!!
    ) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(name)
        dest.writeInt(this.ba)
        dest.writeInt(this.typeId)
        dest.writeString(slotType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        var TYPE_PET_SLOT = "pet-slot"
            private set

        /**
         * These are slot kind strings. Their setters are private, so only this class can reassign
         * them.
         */
        var SLOT_PET = "pet"
            private set
        var SLOT_CHOICE = "pet-choice"
            private set
        var SLOT_LOCK = "pet-lock"
            private set
        var SLOT_DISABLED = "pet-disable"
            private set


        @JvmField
        val CREATOR: Parcelable.Creator<PetInfo> = object : Parcelable.Creator<PetInfo> {
            override fun createFromParcel(`in`: Parcel): PetInfo {
                return PetInfo(`in`)
            }

            override fun newArray(size: Int): Array<PetInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

}
