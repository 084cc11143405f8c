/*
 * A Parcelable FAQ category with an id, a name, a stored question count and a list of questions;
 * Android rebuilds it through CREATOR, which calls the parcel constructor to read the fields back
 * in the order writeToParcel wrote them.
 */
package lanvavel.mabimbo.android.models.Entities.faq

import android.os.Parcel
import android.os.Parcelable

data class Category(var id: Int = 0,
                    var name: String = "",
                    var nbQuestion: Int = 0
) : Parcelable {

    /**
     * Declared in the body, so questions is left out of the data class equals, hashCode, toString
     * and copy.
     */
    var questions: MutableList<Question> = ArrayList()

    protected constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        name = parcel.readString()
        nbQuestion = parcel.readInt()
        questions = parcel.createTypedArrayList(Question.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(nbQuestion)
        dest.writeTypedList(questions)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Appends only; nbQuestion is not changed here.
     */
    fun  addQuestion(question: Question){
        questions.add(question)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category {
                return Category(parcel)
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
}
