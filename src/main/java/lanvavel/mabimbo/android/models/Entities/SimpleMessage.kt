/*
 * Pairs a name with an integer image id and makes the pair Parcelable so Android can pass it
 * between components.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class SimpleMessage(
    var name: String = "",
    var imageId: Int = 0
) : Parcelable {
    /**
     * Reads the string and then the int, matching the order in writeToParcel; a null name becomes
     * empty.
     */
    protected constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        imageId = parcel.readInt()
    }

    /**
     * Any change to this order needs the same change in the parcel constructor, or values are read
     * back into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(imageId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleMessage> = object : Parcelable.Creator<SimpleMessage> {
            override fun createFromParcel(parcel: Parcel): SimpleMessage {
                return SimpleMessage(parcel)
            }

            override fun newArray(size: Int): Array<SimpleMessage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
