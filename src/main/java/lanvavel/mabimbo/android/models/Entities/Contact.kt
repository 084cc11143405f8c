/*
 * Carries one contact's profile fields and lets them pass between Android components as a
 * Parcelable. The protected constructor reads the values back in the same order that writeToParcel
 * writes them, and CREATOR calls that constructor when a parcel is unpacked.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

public data class Contact(

    var bimboId: Int = 0,
    var userId: Int = 0,
    var name: String = "",
    var gender: String = "",
    var avatar: String = "",
    var level: Int = 0,
    var bo: Int = 0,
    var ba: Int = 0,
    var playingDays: Int = 0,
    var isBlackList: Boolean = false,
    var hasChallenge: Boolean = false

) : Parcelable {

    /**
     * Each read must match writeToParcel's order exactly. Swapping two reads shifts every later
     * value into the wrong field.
     */
    protected constructor(parcel: Parcel) : this() {
        bimboId = parcel.readInt()
        userId = parcel.readInt()
        // `!!` throws if the stored string was null.
        name = parcel.readString()!!
        gender = parcel.readString()!!
        avatar = parcel.readString()!!
        level = parcel.readInt()
        bo = parcel.readInt()
        ba = parcel.readInt()
        playingDays = parcel.readInt()
        // Booleans are stored as a byte, 1 or 0, so any non-zero byte reads back as true.
        isBlackList = parcel.readByte().toInt() != 0
        hasChallenge = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(bimboId)
        dest.writeInt(userId)
        dest.writeString(name)
        dest.writeString(gender)
        dest.writeString(avatar)
        dest.writeInt(level)
        dest.writeInt(bo)
        dest.writeInt(ba)
        dest.writeInt(playingDays)
        dest.writeByte((if (isBlackList) 1 else 0).toByte())
        dest.writeByte((if (hasChallenge) 1 else 0).toByte())

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Contact> = object : Parcelable.Creator<Contact> {
            override fun createFromParcel(parcel: Parcel) : Contact {
                return Contact(parcel)
            }

            override fun newArray(size: Int) : Array<Contact?> {
                return arrayOfNulls(size)
            }
        }
    }
}
