/*
 * A Parcelable FAQ question that links an id and a name to an optional owning Category and an
 * optional Response, each packed as its own Parcelable.
 */
package lanvavel.mabimbo.android.models.Entities.faq

import android.os.Parcel
import android.os.Parcelable

/*
    Question of the FAQ Category
 */
data class Question(
    var id : Int = 0,
    var name : String = "",
    var category: Category? = null,
    var response: Response? = null
): Parcelable  {
    /**
     * Fields are read in write order; readParcelable gets each nested class's class loader so it
     * can find that type's CREATOR, and a null written by writeParcelable comes back as null.
     */
    protected constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        category = parcel.readParcelable(Category::class.java.classLoader)
        response = parcel.readParcelable(Response::class.java.classLoader)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeParcelable(category, flags)
        dest.writeParcelable(response, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Question> = object : Parcelable.Creator<Question> {
            override fun createFromParcel(parcel: Parcel): Question {
                return Question(parcel)
            }

            override fun newArray(size: Int): Array<Question?> {
                return arrayOfNulls(size)
            }
        }
    }
}
