/*
 * Holds one ranking row, built either from a MapObject or from an Android Parcel. writeToParcel
 * writes it back out, and CREATOR feeds it to the Parcel constructor, which reads the seven values
 * in the same order they are written.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

import lanvavel.mabimbo.android.helpers.MapObject

data class Ranking(var rank: Int = 0, var progressive: Int = 0, var bimboId: Int = 0, var level: Int = 0, var name: String = "", var bo: Int = 0, var ba: Int = 0) : Parcelable {

    /**
     * Maps source keys onto fields. "today" fills rank and "nom" fills name, while the others
     * match their field names, with "bimboid" going to bimboId.
     */
    constructor(values: MapObject) : this(
        values.getInt("today"),
        values.getInt("progressive"),
        values.getInt("bimboid"),
        values.getInt("level"),
        values.getString("nom")!!,
        values.getInt("bo"),
        values.getInt("ba"))
    {
    }

    /**
     * Reads four ints, then the name string, then two ints: the same sequence writeToParcel uses.
     */
    protected constructor(`in`: Parcel) : this(`in`.readInt(),`in`.readInt(),`in`.readInt(),`in`.readInt(),`in`.readString()!!,`in`.readInt(),`in`.readInt()){}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(rank)
        dest.writeInt(progressive)
        dest.writeInt(bimboId)
        dest.writeInt(level)
        dest.writeString(name)
        dest.writeInt(bo)
        dest.writeInt(ba)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Ranking> = object : Parcelable.Creator<Ranking> {
            override fun createFromParcel(`in`: Parcel): Ranking {
                return Ranking(`in`)
            }

            override fun newArray(size: Int): Array<Ranking?> {
                return arrayOfNulls(size)
            }
        }
    }
}
