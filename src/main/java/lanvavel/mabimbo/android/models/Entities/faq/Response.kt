/*
 * A Parcelable FAQ answer carrying text, priority, date and tag strings, two flags, bimboId and an
 * optional link back to its Question. Its parcel constructor and writeToParcel must list the ten
 * fields in the same order, because a Parcel carries no field names.
 */
package lanvavel.mabimbo.android.models.Entities.faq

import android.os.Parcel
import android.os.Parcelable

/*
    Response of the question in the FAQ Category
 */
data class Response( var id : Int = 0,
                     var name : String ="",
                     var description : String = "",
                     var priority : Int = 0,
                     var isSupport : Boolean = false,
                     var date : String ="",
                     var tags : String = "",
                     var isValid : Boolean = false,
                     var bimboId : Int = 0,
                     var question : Question? = null
                    ): Parcelable{
    protected constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        description = parcel.readString()
        priority = parcel.readInt()
        // Each flag travels as one byte: writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        isSupport = parcel.readByte() != 0.toByte()
        date = parcel.readString()
        tags = parcel.readString()
        isValid = parcel.readByte() != 0.toByte()
        bimboId = parcel.readInt()
        question = parcel.readParcelable(Question::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(priority)
        dest.writeByte(if (isSupport) 1 else 0)
        dest.writeString(date)
        dest.writeString(tags)
        dest.writeByte(if (isValid) 1 else 0)
        dest.writeInt(bimboId)
        // Written last to match its read last in the parcel constructor; a null question is
        // written as null and read back as null.
        dest.writeParcelable(question, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
