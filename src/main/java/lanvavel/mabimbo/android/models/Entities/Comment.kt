/*
 * Comment carries one comment entry and is Parcelable, so it can be passed between Android
 * components; writeToParcel and the Parcel constructor must use the same field order.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

import kotlin.jvm.JvmField

data class Comment(
    var id: Int = 0,
    var isValid: Boolean = false,
    var isStatus : Boolean = false,
    var avatar : String? = null,
    var name : String? = null,
    var content : String? = null,
    var date : String? = null
) : Parcelable {

    /**
     * Nullable strings are read without assertions, so a null avatar, name, content or date
     * survives the round trip.
     */
    protected constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        isValid = parcel.readByte() != 0.toByte()
        isStatus = parcel.readByte() != 0.toByte()
        avatar = parcel.readString()
        name = parcel.readString()
        content = parcel.readString()
        date = parcel.readString()
    }

    /**
     * A default-built Comment has id 0 and so counts as empty, as does any negative id.
     */
    fun isEmpty() : Boolean {
        return id <= 0
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeByte(if (isValid) 1 else 0)
        writeByte(if (isStatus) 1 else 0)
        writeString(avatar)
        writeString(name)
        writeString(content)
        writeString(date)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Comment> = object : Parcelable.Creator<Comment> {

            override fun createFromParcel(parcel: Parcel): Comment = Comment(parcel)

            override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
        }
    }
}
