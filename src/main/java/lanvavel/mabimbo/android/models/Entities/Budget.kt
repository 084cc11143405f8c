/*
 * Budget holds one display row: a title, a stat line, or an entry built from a MapObject, whose
 * "bo" and "ba" amounts become signed text and whose "alert" entry becomes an alertType code with
 * a message. It is Parcelable, so writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable

import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.old.lib.U

import kotlin.jvm.JvmField

data class Budget(
    var isTitle : Boolean = false,
    var isStat : Boolean = false,
    var name : String = "",
    var bo : String = "",
    var ba : String = "",
    var alertType: Int = -1,
    var alertMessage: String = "",
    var hasBold: Boolean = false
) : Parcelable {

    /**
     * Absent keys keep the defaults, so a map with no "alert" leaves alertType at -1; the !!
     * throws if getString returns null for a present key.
     */
    constructor(map: MapObject) : this() {
        if(map.containsKey("title")){
            this.name = map.getString("title")!!
        }

        // A zero amount is shown as "-", a positive one gets a leading "+"
        if(map.containsKey("bo")) {
            val data = map.getInt("bo")
            if (data == 0) {
                this.bo = "-"
            } else {
                // For example, 5 becomes "+" followed by the U.stringForPricing text, while a
                // negative value gets no prefix here.
                this.bo = (if (data > 0) "+" else "") + U.stringForPricing(
                    map.getInt("bo")
                )
            }
        }

        // Same rule as bo, applied to the "ba" key.
        if(map.containsKey("ba")) {
            val data = map.getInt("ba")
            if (data == 0) {
                this.ba = "-"
            } else {
                this.ba = (if (data > 0) "+" else "") + U.stringForPricing(
                    map.getInt("ba")
                )
            }
        }

        if(map.containsKey("alert")){
            // Any Boolean, true or false, gives alertType 0 with no message; any other value is
            // read as a nested map.
            if(map.get("alert") is Boolean){
                this.alertType = 0
            } else {
                val alert = map.getMapObject("alert")

                // Only the exact type "info" maps to 1; every other type, including a missing one,
                // maps to 2.
                if (alert.getString("type") == "info") this.alertType = 1 else this.alertType = 2
                this.alertMessage = alert.getString("txt")!!
            }
        }
    }

    /**
     * Builds a row with no amounts; isStat ends up as the opposite of isTitle.
     */
    constructor(name: String, isTitle: Boolean) : this() {
        this.name = name
        this.isTitle = isTitle

        if(!isTitle){
            this.isStat = true
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misaligns every later field.
     */
    protected constructor(parcel: Parcel) : this() {
        isTitle = parcel.readByte() != 0.toByte()
        isStat = parcel.readByte() != 0.toByte()
        name = parcel.readString()!!
        bo = parcel.readString()!!
        ba = parcel.readString()!!
        alertType = parcel.readInt()
        alertMessage = parcel.readString()!!
        hasBold = parcel.readByte() != 0.toByte()
    }

    /**
     * True whenever bo contains a hyphen, which includes the "-" placeholder set for a zero
     * amount.
     */
    fun isAlertBO() : Boolean {
        return bo.contains("-")
    }

    fun isAlertBA() : Boolean {
        return ba.contains("-")
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeByte(if (isTitle) 1 else 0)
        writeByte(if (isStat) 1 else 0)
        writeString(name)
        writeString(bo)
        writeString(ba)
        writeInt(alertType)
        writeString(alertMessage)
        writeByte(if (hasBold) 1 else 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Budget> = object : Parcelable.Creator<Budget> {

            override fun createFromParcel(parcel: Parcel): Budget = Budget(parcel)

            override fun newArray(size: Int): Array<Budget?> = arrayOfNulls(size)
        }
    }
}
