/*
 * Holds one mutable record of ids, level, flags, name and numeric stats, which can be filled from
 * a JSONMap, reset with clear and passed between Android components as a Parcelable. Reading
 * instance lazily builds a single default Bimbo that every caller then shares and can modify. The
 * parcel constructor and writeToParcel must list the fields in the same order and with the same
 * types. isLoad and isTrip report state from whether id and destId are positive.
 */
package lanvavel.mabimbo.android.models.Entities

import android.os.Parcel
import android.os.Parcelable
import lanvavel.mabimbo.android.helpers.JSONMap
import kotlin.jvm.JvmField

data class Bimbo(
    var id: Int = 0,
    var userId: Int = 0,
    var level: Int = 0,
    var isSick: Boolean = false,
    var boyfriendId: Int = 0,
    var isBirthday: Boolean = false,
    var name: String = "",
    var bo: Int = 0,
    var ba: Int = 0,
    var iq: Float = 0f,
    var destId : Int = 0,
    var isGuest: Boolean = false,
    var isBan : Boolean = false,
    var havePet : Boolean = false
) : Parcelable {
    companion object {
        val BIMBO_WIDTH = 260
        val BIMBO_HEIGHT = 430
        val BOYFRIEND_WIDTH = 225
        val BOYFRIEND_HEIGHT = 500
        val PET_WIDTH = 254
        val PET_HEIGHT = 286
        val STAR_WIDTH = 260
        val STAR_HEIGHT = 500

        @JvmField
        val CREATOR = object : Parcelable.Creator<Bimbo> {
            override fun createFromParcel(parcel: Parcel): Bimbo {
                return Bimbo(parcel)
            }

            override fun newArray(size: Int): Array<Bimbo?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Holder.INSTANCE is created on the first read of instance, and later reads return that
         * same object, so changes made through one caller are seen by all others.
         */
        val instance: Bimbo by lazy { Holder.INSTANCE }
    }

    private object Holder {
        val INSTANCE = Bimbo()
    }

    /**
     * Each read consumes the next value written by writeToParcel, so reordering either side shifts
     * every later field. The !! on name throws if the parcel holds a null string.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        userId = parcel.readInt()
        level = parcel.readInt()
        // Booleans are stored as one byte, and any nonzero byte reads back as true.
        isSick = parcel.readByte() != 0.toByte()
        boyfriendId = parcel.readInt()
        isBirthday = parcel.readByte() != 0.toByte()
        name = parcel.readString()!!
        bo = parcel.readInt()
        ba = parcel.readInt()
        iq = parcel.readFloat()
        destId = parcel.readInt()
        isGuest = parcel.readByte() != 0.toByte()
        isBan = parcel.readByte() != 0.toByte()
        havePet = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(userId)
        dest.writeInt(level)
        dest.writeByte(if (isSick) 1 else 0)
        dest.writeInt(boyfriendId)
        dest.writeByte(if (isBirthday) 1 else 0)
        dest.writeString(name)
        dest.writeInt(bo)
        dest.writeInt(ba)
        dest.writeFloat(iq)
        dest.writeInt(destId)
        dest.writeByte(if (isGuest) 1 else 0)
        dest.writeByte(if (isBan) 1 else 0)
        dest.writeByte(if (havePet) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
    /**
     * A missing or unreadable key leaves that field at its previous value. destId and isBan are
     * never set here.
     */
    fun setBimboValues(json: JSONMap) {
        // Chaque valeur n'est prise que si sa lecture n'a pas échoué
        val bid = json.getInt("bimboId")
        if (!json.hasError()) id = bid

        val bname = json.getString("bimboName")
        if (!json.hasError()) name = bname

        val lvl = json.getInt("bimboLevel")
        if (!json.hasError()) level = lvl

        val uid = json.getInt("userId")
        if (!json.hasError()) userId = uid

        val sick = json.getBoolean("isSick")
        if (!json.hasError()) isSick = sick

        val birthday = json.getBoolean("isAnniversary")
        if (!json.hasError()) isBirthday = birthday

        val bfid = json.getInt("boyfriendId")
        if (!json.hasError()) boyfriendId = bfid

        val bo = json.getInt("bo")
        if (!json.hasError()) this.bo = bo

        val ba = json.getInt("ba")
        if (!json.hasError()) this.ba = ba

        // The double is narrowed to Float, so precision beyond float range is lost: 0.1 becomes
        // the nearest float.
        val iq = json.getDouble("iq")
        if (!json.hasError()) this.iq = iq.toFloat()

        val isGuest = json.getBoolean("isGuest")
        if (!json.hasError()) this.isGuest = isGuest

        // Un animal est présent quand « pet » n'est pas un booléen
        this.havePet = !json.isBoolean("pet")
    }
    /**
     * Every field returns to its constructor default, so isLoad and isTrip both return false
     * afterwards.
     */
    fun clear(){
        id = 0
        userId = 0
        name = ""
        level = 0
        isSick = false
        boyfriendId = 0
        isBirthday = false
        destId = 0
        bo = 0
        ba = 0
        isGuest = false
        iq = 0F
        isBan = false
        havePet = false
    }
    /**
     * Only a positive id counts as loaded. The default 0 and any negative id read as not loaded.
     */
    fun isLoad(): Boolean { return id > 0 }
    fun isTrip(): Boolean { return destId > 0 }
}
